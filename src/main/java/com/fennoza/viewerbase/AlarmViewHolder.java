/*
 * Holds one alarm row's looked-up views and position, stored as the row's tag.
 */
package com.fennoza.viewerbase;

import android.widget.ImageView;
import android.widget.TextView;

class AlarmViewHolder
{
    ImageView m_icon;
    TextView m_title;
    TextView m_subtitle;
    int m_position;
}
