/*
 * Callbacks a host implements for the archive timeline: seeking to a time, asking for hour, minute
 * and bookmark data, deleting or picking a bookmark, and closing with the loading flag.
 */
package com.fennoza.androidcommon.fragment;

import com.fennoza.protocol.domain.ArchiveBookmarkInfo;
import com.fennoza.protocol.xml.data.TimeStamp;

public interface ArchiveTimelineListener 
{
    void deleteBookmark(ArchiveBookmarkInfo bookmarkInfo);
    
    
    void onSeek(TimeStamp timestamp);
    
    
    void requestArchiveHours(TimeStamp fromTime, TimeStamp toTime);
    
    
    void onArchiveTimelineClosed(boolean loading);
    
    
    void onBookmarkSelected(TimeStamp bookmark);


    void requestArchiveMinutes(TimeStamp fromTime, TimeStamp toTime);


    void requestBookmarks();
}
