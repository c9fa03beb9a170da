package com.fennoza.protocol.xml.commands;

/**
  * 	This command sets the playback position.
  */
public class SetArchivePlaybackPos extends StartArchivePlayback
{
    /**
     * Reuses every field and the parsing of StartArchivePlayback; only the command name differs.
     */
    public String getName()
    {
        return "set_archive_playback_pos";
    }	
}
