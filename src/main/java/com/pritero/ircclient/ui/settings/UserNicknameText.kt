package com.pritero.ircclient.ui.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.data.local.entities.UserStatus

// Shows the user's nickname, in red when the status is definitive.
internal class UserNicknameText(private val user: UserEntity, private val status: UserStatus) :
  Function2<Composer, Int, Unit> {

  /**
   * The low two bits of $changed equal to 2 means there are no changed inputs, so the body is
   * skipped unless recomposition is forced.
   */
  override fun invoke(`$composer`: Composer, `$changed`: Int) {
    sourceInformation(`$composer`, "C292@11969L184:UserListsScreen.kt#3mvo9d")
    if (`$composer`.shouldExecute(`$changed` and 3 != 2, `$changed` and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(
          -288210014,
          `$changed`,
          -1,
          "com.pritero.ircclient.ui.settings.UserList.<anonymous>.<anonymous>.<anonymous>.<anonymous> (UserListsScreen.kt:292)",
        )
      }

      val nickname = this.user.nickname

      // Each branch opens its own replace group with a distinct key, so switching between
      // DEFINITIVE and other statuses swaps groups cleanly. The DEFINITIVE branch reads nothing
      // from composition, but it still needs a matching group.
      val color = if (this.status == UserStatus.DEFINITIVE) {
        `$composer`.startReplaceGroup(-2091911963)
        `$composer`.endReplaceGroup()
        Color.Red
      } else {
        `$composer`.startReplaceGroup(-2091910839)
        sourceInformation(`$composer`, "294@12112L11")
        // Non-definitive entries use the theme's primary color, read from composition, so the text
        // follows theme changes.
        val primary = MaterialTheme.getColorScheme(`$composer`, MaterialTheme.`$stable`).primary
        `$composer`.endReplaceGroup()
        primary
      }
      // Most arguments are defaults. Of the $default mask 262138, only text and color are treated
      // as explicitly supplied.
      Text(
        text = nickname,
        modifier = Modifier,
        color = color,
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
        `$default` = 262138,
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // This is reached only when nothing changed, so the prior output is kept.
      `$composer`.skipToGroupEnd()
    }
  }
}
