package com.pritero.ircclient.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.pritero.ircclient.R
import com.pritero.ircclient.data.local.entities.UserStatus

// Shows whether the ignore/silence entry is definitive or temporal.
@Composable
internal fun UserStatusLabel(status: UserStatus) {
  // DEFINITIVE maps to the definitive label. Every other status, including NONE, falls through
  // to the temporal label.
  val label = if (status == UserStatus.DEFINITIVE) {
    stringResource(
      R.string.ignore_definitive,
    )
  } else {
    stringResource(
      R.string.ignore_temporal,
    )
  }
  // Only the text is given, so the color and style come from the surrounding theme.
  Text(
    text = label,
  )
}
