/*
 * Handles the OK button of the alerts PickupCodeHandler shows; it does nothing, so clicking simply
 * closes the dialog.
 */
package com.telvaza.tech.hm.pigeon.imageeditor;

import android.content.DialogInterface;

final class DismissClickListener
  implements DialogInterface.OnClickListener
{
  final PickupCodeHandler handler;

  DismissClickListener(PickupCodeHandler handler)
  {
    this.handler = handler;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
