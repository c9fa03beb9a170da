package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.data.EncoderSettings;
import com.fennoza.protocol.xml.data.ServerSettings;

import org.w3c.dom.Node;

/**
 * A base class for any command that modifies settings.
 */
public abstract class Settings extends Command
{
    protected Node node;
    protected EncoderSettings encoderSettings;
    protected ServerSettings serverSettings;


    /**
     * Constructor.
     */
    public Settings()
    {
        node = null;
        encoderSettings = null;
        serverSettings = null;
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Sets the settings to be used for this message.
     * 
     * @param settings The settings.
     */
    public void setEncoderSettings(EncoderSettings settings)
    {
        // Only one kind of settings is held at a time, so setting encoder settings drops the
        // server settings.
        encoderSettings = settings;
        serverSettings = null;
    }

    public EncoderSettings getEncoderSettings()
    {
        // Built from node on the first call; later calls return the same object until it is
        // replaced.
        if(encoderSettings == null)
        {
        	encoderSettings = new EncoderSettings();
        	SettingsUtil.readSettingsNode(commandType, encoderSettings, node);
        }
        return encoderSettings;
    }
  }
