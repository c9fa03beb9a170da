/*
 * A long press on a list item opens the set-preset dialog for that position; returning true
 * consumes the event so no normal click follows.
 */
package com.fennoza.viewerbase;

import android.view.View;
import android.widget.AdapterView;

class FragmentItemLongClickListener implements AdapterView.OnItemLongClickListener {
  final ViewerFragment fragment;

  FragmentItemLongClickListener(final ViewerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onItemLongClick(final AdapterView<?> adapter, final View v, final int index, final long id) {
    ViewerFragment.callShowSetPresetDialog(fragment, index);
    return true;
  }

}
