package com.pritero.ircclient.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

import com.pritero.ircclient.R
import com.pritero.ircclient.data.local.entities.UserStatus

// Shows whether the ignore/silence entry is definitive or temporal.
internal class UserStatusLabel(private val status: UserStatus) : Function2<Composer, Int, Unit> {

  /**
   * The body is skipped when the low bits of $changed report no changes and recomposition is not
   * forced.
   */
  override fun invoke(`$composer`: Composer, `$changed`: Int) {
    sourceInformation(`$composer`, "C301@12443L17:UserListsScreen.kt#3mvo9d")
    if (`$composer`.shouldExecute(`$changed` and 3 != 2, `$changed` and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(
          1003589669,
          `$changed`,
          -1,
          "com.pritero.ircclient.ui.settings.UserList.<anonymous>.<anonymous>.<anonymous>.<anonymous> (UserListsScreen.kt:298)",
        )
      }

      // DEFINITIVE maps to the definitive label. Every other status, including NONE, falls through
      // to the temporal label.
      val label = if (this.status == UserStatus.DEFINITIVE) {
        `$composer`.startReplaceGroup(-1917966417)
        sourceInformation(`$composer`, "299@12310L42")
        // Each string lookup sits in its own keyed replace group, so changing the status replaces
        // the group instead of misaligning the slots.
        val definitive = stringResource(
          R.string.ignore_definitive,
          `$composer`,
          0,
        )
        `$composer`.endReplaceGroup()
        definitive
      } else {
        `$composer`.startReplaceGroup(-1917964115)
        sourceInformation(`$composer`, "300@12382L40")
        val temporal = stringResource(
          R.string.ignore_temporal,
          `$composer`,
          0,
        )
        `$composer`.endReplaceGroup()
        temporal
      }
      // The $default mask 262142 marks only text as supplied, so the color and style come from the
      // surrounding theme.
      Text(
        text = label,
        modifier = Modifier,
        color = Color.Unspecified,
        fontSize = TextUnit.Unspecified,
        fontStyle = null as FontStyle?,
        fontWeight = null as FontWeight?,
        fontFamily = null as FontFamily?,
        letterSpacing = TextUnit.Unspecified,
        textDecoration = null as TextDecoration?,
        textAlign = null as TextAlign?,
        lineHeight = TextUnit.Unspecified,
        overflow = TextOverflow.Clip,
        softWrap = true,
        maxLines = Int.MAX_VALUE,
        minLines = 1,
        onTextLayout = null as Function1<TextLayoutResult?, Unit>?,
        style = null as TextStyle?,
        `$composer` = `$composer`,
        `$changed` = 0,
        `$changed1` = 0,
        `$default` = 262142,
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      `$composer`.skipToGroupEnd()
    }
  }
}
