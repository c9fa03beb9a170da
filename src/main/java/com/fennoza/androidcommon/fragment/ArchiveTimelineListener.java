package com.fennoza.androidcommon.fragment;

import com.fennoza.protocol.domain.ArchiveBookmarkInfo;
import com.fennoza.protocol.xml.data.TimeStamp;

/**
 * Callbacks from ArchiveTimelineFragment, registered through setCallbacks.
 */
public interface ArchiveTimelineListener 
{
    void addBookmark(ArchiveBookmarkInfo bookmarkInfo);
    
    
    void onTimeSelected(TimeStamp timestamp);
    
    
    void onRangeSelected(TimeStamp fromTime, TimeStamp toTime);
    
    
    void onLoadingChanged2(boolean loading);
    
    
    void onBookmarkDeleted(TimeStamp bookmark);


    void onRangeRemoved(TimeStamp fromTime, TimeStamp toTime);


    void onClose2();
}
