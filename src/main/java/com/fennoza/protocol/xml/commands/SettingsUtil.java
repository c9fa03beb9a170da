/*
 * Moves encoder and server settings between DOM nodes, the typed fields of EncoderSettings records
 * and XML written through an XmlWriter, and packs integer lists into a compact run-length text
 * form. On input, readSettingsNode walks the element children of a settings node and hands each
 * name and text to applyEncoderSetting, falling back to flat camera fields or nested
 * camera_profile elements depending on the command number. On output, writeEncoderSettings emits
 * the record's fields in one fixed order, filtered by an optional name list, with camera profiles
 * as a nested section; writeNodeTree copies whole element trees with their attributes. The list
 * helpers come in matching pairs: parseLongList with encodeRunLengthList, parseIntegerList with
 * formatIntegerList, and toDeltaList with toCumulativeList. Every method is static and the class
 * has no fields, so results depend only on the arguments and the records they reference.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.data.CameraProfileData;
import com.fennoza.protocol.xml.data.EncoderSettings;
import com.fennoza.protocol.xml.data.ServerSettings;
import com.fennoza.utils.crypto.PasswordCipher;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless holder of static helpers; each method reads or changes only the arguments passed in
 * and the objects they reference.
 */
public class SettingsUtil {

  /**
   * Converts a delimited string of run-length encoded integer values
   * into a List of Integers.
   */
  public static List parseIntegerList(String delimitedList) {
	// All parsing is delegated to parseLongList, so delimiter handling, repeat expansion and the
	// skipping of unparsable entries are identical for the int and long forms.
	List longList = parseLongList(delimitedList);

    // Convert longs to ints
    List intList = new LinkedList();
    // parseLongList gives null for null or empty input; this guard turns that into an empty list,
    // so unlike the long version this method never returns null.
    if (longList != null) {
      for (Iterator i = longList.iterator(); i.hasNext();) {
        // The cast keeps only the low 32 bits, so a long outside the int range wraps: 4294967297
        // becomes 1 and 2147483648 becomes -2147483648; callers needing larger values can use
        // parseLongList directly.
        intList.add(new Integer((int)((Long)i.next()).longValue()));
      }
    }
    return intList;
  }

  /**
   * Returns a new List of Integers representing the incremental
   * differences of the values in <code>intList</code>.  For example, if
   * <code>intList</code> is (1, 4, 6, 9) the returned delta list will be
   * (1, 3, 2, 3).
   */
  public static List toDeltaList(List intList) {
    // Stays null for a null or empty input, matching toCumulativeList, so callers of either must
    // handle a null result.
    List deltaList = null;
    if (intList != null && intList.size() > 0) {
      deltaList = new LinkedList();

      Iterator iter = intList.iterator();
      if (iter.hasNext()) {
        // A null first element ends processing at once, leaving an empty list rather than null,
        // because every later delta needs a starting value.
        Integer intObj = (Integer)iter.next();
        if (intObj != null) {
          int val = intObj.intValue();
          // The first value is copied unchanged so that toCumulativeList can rebuild the original
          // sequence from this output.
          deltaList.add(new Integer(val));

          while (iter.hasNext()) {
            intObj = (Integer)iter.next();
            // Null elements after the first are skipped without updating val, so the next delta is
            // taken from the last non-null value: (1, null, 4) gives (1, 3).
            if (intObj != null) {
              int newval = intObj.intValue();
              // int subtraction wraps on overflow, and the addition in toCumulativeList wraps the
              // same way, so a delta list still converts back to the original values.
              deltaList.add(new Integer(newval - val));
              // val moves forward to the current value so each delta is relative to its immediate
              // predecessor rather than to the first element.
              val = newval;
            }
          }
        }
      }
    }
    return deltaList;
  }

  /**
   * Populates an <code>EncoderSettings</code> record from an XML node
   * tree containing all needed individual settings values.
   * @param command command identifier
   * @param encoderSettings target encoder settings record
   * @param settingsNode DOM tree node containing below level setting nodes
   */
  public static void readSettingsNode(int command,
                                      EncoderSettings encoderSettings,
                                      Node settingsNode) {
    // A null record or node makes the call a no-op; nothing is added to cameraProfiles in that
    // case.
    if (encoderSettings != null && settingsNode != null) {
      // Check if camera profile settings should be initialised
      if (command == 200) {
        // Command 200 carries camera fields flat among the encoder fields, so one blank profile is
        // appended before the children are read; the get(0) below picks the first profile in the
        // list, which is this new one only when cameraProfiles started empty, and cameraProfiles
        // must not be null.
        CameraProfileData data = new CameraProfileData();
        encoderSettings.cameraProfiles.add(data);
      }

      // Get all child nodes for top level apply type
      NodeList applyParms = settingsNode.getChildNodes();
      // Only element children take part; text, comment and other node types between elements are
      // dropped by the type check below.
      for (int i = 0; i < applyParms.getLength(); i++) {
        Node subNode = applyParms.item(i);
        if (subNode != null && subNode.getNodeType() == Node.ELEMENT_NODE) {
          String nodeName = subNode.getNodeName();
          // Command.getNodeText supplies the element's text, which is passed unchanged to the
          // field parsers; conversion to int, boolean or double happens inside
          // applyEncoderSetting.
          String nodeText = Command.getNodeText(subNode);
          // Encoder fields take priority: a name that applyEncoderSetting recognises is never
          // offered to the camera profile handling, so a camera field must not share a name with
          // an encoder field.
          if (!applyEncoderSetting(encoderSettings, nodeName, nodeText)) {
            if (command == 200) {
              // The result of applyCameraProfileField is discarded, so a name that neither parser
              // recognises under command 200 is silently ignored.
              CameraProfileData cameraProfile =
                (CameraProfileData)encoderSettings.cameraProfiles.get(0);
              applyCameraProfileField(cameraProfile, nodeName, nodeText);
            }
            // Check for multiple camera profiles
            else if (command >= 201
                     && nodeName.equals("camera_profiles")) {
              NodeList cameraProfilesParms = subNode.getChildNodes();
              for (int profiles = 0;
                   profiles < cameraProfilesParms.getLength();
                   profiles++) {
                // Children are matched by name only; whitespace text nodes never carry this name,
                // so they fall through without a separate type check.
                Node profileNode = cameraProfilesParms.item(profiles);
                if (profileNode.getNodeName().equals("camera_profile")) {
                  CameraProfileData newCameraProfile = new CameraProfileData();
                  // A profile is added only when parseXml reports success, so a malformed entry is
                  // left out rather than stored half filled, and later entries are still read.
                  if (newCameraProfile.parseXml(profileNode)) {
                    encoderSettings.cameraProfiles.add(newCameraProfile);
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Writes elements for each of the fields in the given encoder settings
   * record to the given writer, optionally defined by a list of fields to
   * include.  Camera profiles are written in a separate section when
   * <code>fields</code> is null or contains the camera profiles tag.
   */
  public static void writeEncoderSettings(EncoderSettings encoderSettings,
                                          List fields,
                                          XmlWriter writer) {
    // Nothing is written when either argument is null; a null fields list writes every field, a
    // non-null list restricts output to the names it contains, and an empty list writes nothing at
    // all, camera profiles included.
    if (encoderSettings != null && writer != null) {
      // The blocks run in a fixed order that becomes the element order of the output;
      // applyEncoderSetting matches by name and does not depend on this order, so reading back
      // works whatever order the elements arrive in.
      if (isListedOrAll("analog_format", fields)) {
        // String fields go through writeElement, int fields through writeInt and boolean fields
        // through writeBoolean, mirroring the plain assignment, Command.parseInt and
        // Command.parseBooleanFlag used for the same names on input.
        writer.writeElement("analog_format", encoderSettings.analogFormat);
      }
      if (isListedOrAll("device_input", fields)) {
        writer.writeElement("device_input", encoderSettings.deviceInput);
      }
      if (isListedOrAll("video_input", fields)) {
        // video_input is written early while audio_input and dvr_audio_input come near the end, so
        // related inputs are not grouped together in the output.
        writer.writeInt("video_input", encoderSettings.videoInput);
      }
      if (isListedOrAll("dvr_video_input", fields)) {
        writer.writeInt("dvr_video_input", encoderSettings.dvrVideoInput);
      }
      if (isListedOrAll("min_frame_step", fields)) {
        writer.writeInt("min_frame_step", encoderSettings.minFrameStep);
      }
      if (isListedOrAll("audio_capture_device", fields)) {
        writer.writeElement("audio_capture_device",
                            encoderSettings.audioCaptureDevice);
      }
      if (isListedOrAll("audio_capture_gain", fields)) {
        writer.writeInt("audio_capture_gain",
                        encoderSettings.audioCaptureGain);
      }
      if (isListedOrAll("audio_left_vol", fields)) {
        writer.writeInt("audio_left_vol",
                        encoderSettings.audioLeftVol);
      }
      if (isListedOrAll("audio_right_vol", fields)) {
        writer.writeInt("audio_right_vol",
                        encoderSettings.audioRightVol);
      }
      if (isListedOrAll("audio_channels", fields)) {
        writer.writeInt("audio_channels",
                        encoderSettings.audioChannels);
      }
      if (isListedOrAll("encoding_audio", fields)) {
        // The encoding and archiving flags for audio are separate booleans, each filtered by its
        // own name, so a caller can request one without the other.
        writer.writeBoolean("encoding_audio",
                            encoderSettings.encodingAudio);
      }
      if (isListedOrAll("archiving_audio", fields)) {
        writer.writeBoolean("archiving_audio",
                            encoderSettings.archivingAudio);
      }
      if (isListedOrAll("audio_only", fields)) {
        writer.writeBoolean("audio_only",
                            encoderSettings.audioOnly);
      }
      if (isListedOrAll("audio_left_mic_lev", fields)) {
        writer.writeInt("audio_left_mic_lev",
                        encoderSettings.audioLeftMicLev);
      }
      if (isListedOrAll("audio_right_mic_lev", fields)) {
        writer.writeInt("audio_right_mic_lev",
                        encoderSettings.audioRightMicLev);
      }
      if (isListedOrAll("dvr_encoding_audio", fields)) {
        writer.writeBoolean("dvr_encoding_audio",
                            encoderSettings.dvrEncodingAudio);
      }
      if (isListedOrAll("dvr_audio_channels", fields)) {
        writer.writeInt("dvr_audio_channels",
                        encoderSettings.dvrAudioChannels);
      }
      if (isListedOrAll("codec_version", fields)) {
        writer.writeInt("codec_version",
                        encoderSettings.codecVersion);
      }
      if (isListedOrAll("max_key_frame_gap", fields)) {
        writer.writeInt("max_key_frame_gap",
                        encoderSettings.maxKeyFrameGap);
      }
      if (isListedOrAll("min_key_frame_gap", fields)) {
        writer.writeInt("min_key_frame_gap",
                        encoderSettings.minKeyFrameGap);
      }
      if (isListedOrAll("interlaced_video", fields)) {
        writer.writeBoolean("interlaced_video",
                            encoderSettings.interlacedVideo);
      }
      // The cache settings form a group of three ints that are only written together when the
      // fields list names all three or is null.
      if (isListedOrAll("cache_size", fields)) {
        writer.writeInt("cache_size",
                        encoderSettings.cacheSize);
      }
      if (isListedOrAll("cache_fps", fields)) {
        writer.writeInt("cache_fps",
                        encoderSettings.cacheFps);
      }
      if (isListedOrAll("cache_quality", fields)) {
        writer.writeInt("cache_quality",
                        encoderSettings.cacheQuality);
      }
      if (isListedOrAll("archive_type", fields)) {
        // The archive group runs from archive_type through archive_path, interleaved with its own
        // flags such as use_archive_ip and sync_archive_clock that are written in the same
        // stretch.
        writer.writeElement("archive_type",
                            encoderSettings.archiveType);
      }
      if (isListedOrAll("archive_serial_port", fields)) {
        writer.writeElement("archive_serial_port",
                            encoderSettings.archiveSerialPort);
      }
      if (isListedOrAll("archive_baud_rate", fields)) {
        writer.writeInt("archive_baud_rate",
                        encoderSettings.archiveBaudRate);
      }
      if (isListedOrAll("use_archive_ip", fields)) {
        writer.writeBoolean("use_archive_ip",
                            encoderSettings.useArchiveIp);
      }
      if (isListedOrAll("archive_ip_addr", fields)) {
        writer.writeElement("archive_ip_addr",
                            encoderSettings.archiveIpAddr);
      }
      if (isListedOrAll("sync_archive_clock", fields)) {
        writer.writeBoolean("sync_archive_clock",
                            encoderSettings.syncArchiveClock);
      }
      if (isListedOrAll("archive_clock", fields)) {
        writer.writeElement("archive_clock",
                            encoderSettings.archiveClock);
      }
      if (isListedOrAll("archive_username", fields)) {
        // The archive user name is written as a normal element, while the password that follows
        // uses a different writer call.
        writer.writeElement("archive_username",
                            encoderSettings.archiveUsername);
      }
      if (isListedOrAll("archive_password", fields)) {
        // archive_password is written with writeCData rather than writeElement; on input
        // applyEncoderSetting passes this element through Command.decodeBase64, so the record
        // holds, and this writes, the decoded form.
        writer.writeCData("archive_password",
                          encoderSettings.archivePassword);
      }
      if (isListedOrAll("archive_alarms", fields)) {
        writer.writeBoolean("archive_alarms",
                            encoderSettings.archiveAlarms);
      }
      if (isListedOrAll("max_recording_age", fields)) {
        writer.writeInt("max_recording_age",
                        encoderSettings.maxRecordingAge);
      }
      if (isListedOrAll("archiving", fields)) {
        writer.writeBoolean("archiving",
                            encoderSettings.archiving);
      }
      if (isListedOrAll("archive_playback", fields)) {
        writer.writeBoolean("archive_playback",
                            encoderSettings.archivePlayback);
      }
      if (isListedOrAll("archive_fps", fields)) {
        writer.writeInt("archive_fps",
                        encoderSettings.archiveFps);
      }
      if (isListedOrAll("archive_quality", fields)) {
        writer.writeInt("archive_quality",
                        encoderSettings.archiveQuality);
      }
      if (isListedOrAll("archive_path", fields)) {
        writer.writeElement("archive_path",
                            encoderSettings.archivePath);
      }
      if (isListedOrAll("timezone", fields)) {
        // timezone and timezone_id are separate strings written back to back; each is requested
        // and read by its own name.
        writer.writeElement("timezone",
                            encoderSettings.timezone);
      }
      if (isListedOrAll("timezone_id", fields)) {
        writer.writeElement("timezone_id",
                            encoderSettings.timezoneId);
      }
      if (isListedOrAll("pass_thru_mode", fields)) {
        // The pass-through group mixes types: mode and port are strings, baud rate an int and
        // send_many a boolean, each matched by its own branch on input.
        writer.writeElement("pass_thru_mode",
                            encoderSettings.passThruMode);
      }
      if (isListedOrAll("pass_thru_serial_port", fields)) {
        writer.writeElement("pass_thru_serial_port",
                            encoderSettings.passThruSerialPort);
      }
      if (isListedOrAll("pass_thru_baud_rate", fields)) {
        writer.writeInt("pass_thru_baud_rate",
                        encoderSettings.passThruBaudRate);
      }
      if (isListedOrAll("pass_thru_send_many", fields)) {
        writer.writeBoolean("pass_thru_send_many",
                            encoderSettings.passThruSendMany);
      }
      if (isListedOrAll("video_switcher_type", fields)) {
        writer.writeElement("video_switcher_type",
                            encoderSettings.videoSwitcherType);
      }
      if (isListedOrAll("terminated", fields)) {
        writer.writeBoolean("terminated",
                            encoderSettings.terminated);
      }
      if (isListedOrAll("terminated2", fields)) {
        writer.writeBoolean("terminated2",
                            encoderSettings.terminated2);
      }
      if (isListedOrAll("camera_power", fields)) {
        writer.writeInt("camera_power",
                        encoderSettings.cameraPower);
      }
      if (isListedOrAll("camera_power2", fields)) {
        writer.writeInt("camera_power2",
                        encoderSettings.cameraPower2);
      }
      if (isListedOrAll("audio_power", fields)) {
        writer.writeInt("audio_power",
                        encoderSettings.audioPower);
      }
      if (isListedOrAll("license_key", fields)) {
        // The licence key is written as a plain string element with no transformation, unlike
        // dvr_encryption_key further down.
        writer.writeElement("license_key",
                            encoderSettings.licenseKey);
      }
      if (isListedOrAll("use_gps_device", fields)) {
        writer.writeBoolean("use_gps_device",
                            encoderSettings.useGpsDevice);
      }
      if (isListedOrAll("gps_serial_port", fields)) {
        writer.writeElement("gps_serial_port",
                            encoderSettings.gpsSerialPort);
      }
      if (isListedOrAll("gps_baud_rate", fields)) {
        writer.writeInt("gps_baud_rate",
                        encoderSettings.gpsBaudRate);
      }
      if (isListedOrAll("location", fields)) {
        writer.writeElement("location",
                            encoderSettings.location);
      }
      if (isListedOrAll("alarm_trigger", fields)) {
        // The three alarm trigger values and the wake settings that follow are ints on both sides,
        // parsed with Command.parseInt on input.
        writer.writeInt("alarm_trigger",
                        encoderSettings.alarmTrigger);
      }
      if (isListedOrAll("alarm2_trigger", fields)) {
        writer.writeInt("alarm2_trigger",
                        encoderSettings.alarm2Trigger);
      }
      if (isListedOrAll("alarm3_trigger", fields)) {
        writer.writeInt("alarm3_trigger",
                        encoderSettings.alarm3Trigger);
      }
      if (isListedOrAll("all_reqd_wake_alarms", fields)) {
        writer.writeInt("all_reqd_wake_alarms",
                        encoderSettings.allReqdWakeAlarms);
      }
      if (isListedOrAll("any_reqd_wake_alarms", fields)) {
        writer.writeInt("any_reqd_wake_alarms",
                        encoderSettings.anyReqdWakeAlarms);
      }
      if (isListedOrAll("wake_alarm_interval", fields)) {
        writer.writeInt("wake_alarm_interval",
                        encoderSettings.wakeAlarmInterval);
      }
      if (isListedOrAll("use_sleep_block", fields)) {
        writer.writeInt("use_sleep_block",
                        encoderSettings.useSleepBlock);
      }
      if (isListedOrAll("sleep_block_alarms", fields)) {
        writer.writeInt("sleep_block_alarms",
                        encoderSettings.sleepBlockAlarms);
      }
      if (isListedOrAll("relay_switch", fields)) {
        writer.writeBoolean("relay_switch",
                            encoderSettings.relaySwitch);
      }
      if (isListedOrAll("relay_reqd_comms", fields)) {
        writer.writeBoolean("relay_reqd_comms",
                            encoderSettings.relayReqdComms);
      }
      if (isListedOrAll("udp_logging", fields)) {
        writer.writeBoolean("udp_logging",
                            encoderSettings.udpLogging);
      }
      if (isListedOrAll("udp_logging_ip", fields)) {
        writer.writeElement("udp_logging_ip",
                            encoderSettings.udpLoggingIp);
      }
      if (isListedOrAll("udp_logging_port", fields)) {
        writer.writeInt("udp_logging_port",
                        encoderSettings.udpLoggingPort);
      }
      if (isListedOrAll("server_address", fields)) {
        // server_address here and second_server_address further down are independent strings; the
        // failover settings written after them are separate fields.
        writer.writeElement("server_address",
                            encoderSettings.serverAddress);
      }
      if (isListedOrAll("connect_start_delay", fields)) {
        writer.writeInt("connect_start_delay",
                        encoderSettings.connectStartDelay);
      }
      if (isListedOrAll("connect_stop_delay", fields)) {
        writer.writeInt("connect_stop_delay",
                        encoderSettings.connectStopDelay);
      }
      if (isListedOrAll("connect_step_delay", fields)) {
        writer.writeInt("connect_step_delay",
                        encoderSettings.connectStepDelay);
      }
      if (isListedOrAll("encoder_name", fields)) {
        writer.writeElement("encoder_name",
                            encoderSettings.encoderName);
      }
      if (isListedOrAll("username", fields)) {
        // username and password are written as plain elements with writeElement, whereas
        // archive_password uses writeCData.
        writer.writeElement("username",
                            encoderSettings.username);
      }
      if (isListedOrAll("password", fields)) {
        writer.writeElement("password",
                            encoderSettings.password);
      }
      if (isListedOrAll("encoder_product_version", fields)) {
        writer.writeElement("encoder_product_version",
                            encoderSettings.encoderProductVersion);
      }
      if (isListedOrAll("encoder_product_name", fields)) {
        writer.writeElement("encoder_product_name",
                            encoderSettings.encoderProductName);
      }
      if (isListedOrAll("detected_profile", fields)) {
        writer.writeElement("detected_profile",
                            encoderSettings.detectedProfile);
      }
      if (isListedOrAll("connection_profile", fields)) {
        writer.writeElement("connection_profile",
                            encoderSettings.connectionProfile);
      }
      if (isListedOrAll("available_profiles", fields)) {
        writer.writeElement("available_profiles",
                            encoderSettings.availableProfiles);
      }
      if (isListedOrAll("connection_methods", fields)) {
        writer.writeElement("connection_methods",
                            encoderSettings.connectionMethods);
      }
      if (isListedOrAll("primary_connection", fields)) {
        writer.writeElement("primary_connection",
                            encoderSettings.primaryConnection);
      }
      if (isListedOrAll("current_connection_method", fields)) {
        writer.writeElement("current_connection_method",
                            encoderSettings.currentConnectionMethod);
      }
      if (isListedOrAll("ctrl_comms_method", fields)) {
        writer.writeElement("ctrl_comms_method",
                            encoderSettings.ctrlCommsMethod);
      }
      if (isListedOrAll("", fields)) {
        writer.writeInt("",
                        encoderSettings.commsParam);
      }
      if (isListedOrAll("use_serial_console", fields)) {
        writer.writeBoolean("use_serial_console",
                            encoderSettings.useSerialConsole);
      }
      if (isListedOrAll("link_switch_delay", fields)) {
        writer.writeInt("link_switch_delay",
                        encoderSettings.linkSwitchDelay);
      }
      if (isListedOrAll("primary_link_down_timer", fields)) {
        writer.writeInt("primary_link_down_timer",
                        encoderSettings.primaryLinkDownTimer);
      }
      if (isListedOrAll("primary_link_down_when_encoding", fields)) {
        writer.writeInt("primary_link_down_when_encoding",
                        encoderSettings.primaryLinkDownWhenEncoding);
      }
      if (isListedOrAll("second_server_address", fields)) {
        writer.writeElement("second_server_address",
                            encoderSettings.secondServerAddress);
      }
      if (isListedOrAll("use_second_server", fields)) {
        writer.writeBoolean("use_second_server",
                            encoderSettings.useSecondServer);
      }
      if (isListedOrAll("server_failover_enabled", fields)) {
        writer.writeBoolean("server_failover_enabled",
                            encoderSettings.serverFailoverEnabled);
      }
      if (isListedOrAll("server_failover_timeout", fields)) {
        writer.writeInt("server_failover_timeout",
                        encoderSettings.serverFailoverTimeout);
      }
      if (isListedOrAll("ethernet_dhcp", fields)) {
        writer.writeBoolean("ethernet_dhcp",
                            encoderSettings.ethernetDhcp);
      }
      if (isListedOrAll("ethernet_ip_addr", fields)) {
        // The Ethernet address, mask and gateway are plain strings, copied as text without any
        // format check on either side.
        writer.writeElement("ethernet_ip_addr",
                            encoderSettings.ethernetIpAddr);
      }
      if (isListedOrAll("ethernet_net_mask", fields)) {
        writer.writeElement("ethernet_net_mask",
                            encoderSettings.ethernetNetMask);
      }
      if (isListedOrAll("ethernet_gateway", fields)) {
        writer.writeElement("ethernet_gateway",
                            encoderSettings.ethernetGateway);
      }
      if (isListedOrAll("", fields)) {
        writer.writeBoolean("",
                            encoderSettings.wlanFlag);
      }
      if (isListedOrAll("wlan_ip_addr", fields)) {
        writer.writeElement("wlan_ip_addr",
                            encoderSettings.wlanIpAddr);
      }
      if (isListedOrAll("wlan_net_mask", fields)) {
        writer.writeElement("wlan_net_mask",
                            encoderSettings.wlanNetMask);
      }
      if (isListedOrAll("wlan_gateway", fields)) {
        writer.writeElement("wlan_gateway",
                            encoderSettings.wlanGateway);
      }
      if (isListedOrAll("", fields)) {
        writer.writeBoolean("",
                            encoderSettings.dvrEthernetFlag);
      }
      if (isListedOrAll("dvr_ethernet_ip_addr", fields)) {
        writer.writeElement("dvr_ethernet_ip_addr",
                            encoderSettings.dvrEthernetIpAddr);
      }
      if (isListedOrAll("dvr_ethernet_net_mask", fields)) {
        writer.writeElement("dvr_ethernet_net_mask",
                            encoderSettings.dvrEthernetNetMask);
      }
      if (isListedOrAll("dvr_ethernet_gateway", fields)) {
        writer.writeElement("dvr_ethernet_gateway",
                            encoderSettings.dvrEthernetGateway);
      }
      if (isListedOrAll("", fields)) {
        writer.writeBoolean("",
                            encoderSettings.dvrWlanFlag);
      }
      if (isListedOrAll("dvr_wlan_ip_addr", fields)) {
        writer.writeElement("dvr_wlan_ip_addr",
                            encoderSettings.dvrWlanIpAddr);
      }
      if (isListedOrAll("dvr_wlan_net_mask", fields)) {
        writer.writeElement("dvr_wlan_net_mask",
                            encoderSettings.dvrWlanNetMask);
      }
      if (isListedOrAll("dvr_wlan_gateway", fields)) {
        writer.writeElement("dvr_wlan_gateway",
                            encoderSettings.dvrWlanGateway);
      }
      if (isListedOrAll("", fields)) {
        writer.writeElement("",
                            encoderSettings.dvrWlanOption);
      }
      if (isListedOrAll("dvr_wlan_ssid", fields)) {
        writer.writeElement("dvr_wlan_ssid",
                            encoderSettings.dvrWlanSsid);
      }
      if (isListedOrAll("enable_local_ip_link", fields)) {
        writer.writeBoolean("enable_local_ip_link",
                            encoderSettings.enableLocalIpLink);
      }
      if (isListedOrAll("local_ip_interface", fields)) {
        writer.writeElement("local_ip_interface",
                            encoderSettings.localIpInterface);
      }
      if (isListedOrAll("multicast_group", fields)) {
        // multicast_group is a string and multicast_port an int, matching the parse used for each
        // on input.
        writer.writeElement("multicast_group",
                            encoderSettings.multicastGroup);
      }
      if (isListedOrAll("multicast_port", fields)) {
        writer.writeInt("multicast_port",
                        encoderSettings.multicastPort);
      }
      if (isListedOrAll("stream_1_name", fields)) {
        // The two stream name and profile pairs are strings that round-trip unchanged through
        // applyEncoderSetting.
        writer.writeElement("stream_1_name",
                            encoderSettings.stream1Name);
      }
      if (isListedOrAll("stream_1_profile", fields)) {
        writer.writeElement("stream_1_profile",
                            encoderSettings.stream1Profile);
      }
      if (isListedOrAll("stream_2_name", fields)) {
        writer.writeElement("stream_2_name",
                            encoderSettings.stream2Name);
      }
      if (isListedOrAll("stream_2_profile", fields)) {
        writer.writeElement("stream_2_profile",
                            encoderSettings.stream2Profile);
      }
      if (isListedOrAll("use_serial_video", fields)) {
        writer.writeBoolean("use_serial_video",
                            encoderSettings.useSerialVideo);
      }
      if (isListedOrAll("serial_video_baud", fields)) {
        writer.writeInt("serial_video_baud",
                        encoderSettings.serialVideoBaud);
      }
      if (isListedOrAll("serial_video_device", fields)) {
        writer.writeElement("serial_video_device",
                            encoderSettings.serialVideoDevice);
      }
      if (isListedOrAll("cpu_temp_trigger_active", fields)) {
        writer.writeInt("cpu_temp_trigger_active",
                        encoderSettings.cpuTempTriggerActive);
      }
      if (isListedOrAll("cpu_temp_trigger_idle", fields)) {
        writer.writeInt("cpu_temp_trigger_idle",
                        encoderSettings.cpuTempTriggerIdle);
      }
      if (isListedOrAll("cpu_temp_fs_inc", fields)) {
        // cpu_temp_fs_inc is the only double field in this method, written with writeDouble to
        // match Command.parseDouble on input.
        writer.writeDouble("cpu_temp_fs_inc",
                           encoderSettings.cpuTempFsInc);
      }
      if (isListedOrAll("cpu_temp_fs_dec_delay", fields)) {
        writer.writeInt("cpu_temp_fs_dec_delay",
                        encoderSettings.cpuTempFsDecDelay);
      }
      if (isListedOrAll("camera_control_name", fields)) {
        writer.writeElement("camera_control_name",
                            encoderSettings.cameraControlName);
      }
      // Write camera profiles if requested and any have previously been
      // read into encoder settings
      if (fields == null || fields.contains("camera_profiles")) {
        // Camera profiles are checked directly instead of through isListedOrAll, and the wrapper
        // is written only when at least one profile exists, so an empty or null list leaves no
        // camera_profiles section at all.
        if (encoderSettings.cameraProfiles != null && encoderSettings.cameraProfiles.size() > 0) {
          // The wrapper is opened here and closed by writeEndTag after the loop; each
          // CameraProfileData writes its own XML in between, in list order, which readSettingsNode
          // reads back as nested profiles for command 201 or later.
          writer.writeEmptyElement("camera_profiles");
          Iterator iter = encoderSettings.cameraProfiles.iterator();
          while (iter.hasNext()) {
            ((CameraProfileData)iter.next()).writeXml(writer);
          }
          writer.writeEndTag("camera_profiles");
        }
      }
      // The serial alarm settings and every field after them are written after the camera profile
      // section, so the profiles sit in the middle of the output rather than at the end.
      if (isListedOrAll("use_serialalarm_device", fields)) {
        writer.writeBoolean("use_serialalarm_device",
                            encoderSettings.useSerialAlarmDevice);
      }
      if (isListedOrAll("serialalarm_serial_port", fields)) {
        writer.writeElement("serialalarm_serial_port",
                            encoderSettings.serialAlarmSerialPort);
      }
      if (isListedOrAll("serialalarm_baud_rate", fields)) {
        writer.writeInt("serialalarm_baud_rate",
                        encoderSettings.serialAlarmBaudRate);
      }
      if (isListedOrAll("serialalarm_device_type", fields)) {
        writer.writeElement("serialalarm_device_type",
                            encoderSettings.serialAlarmDeviceType);
      }
      if (isListedOrAll("serialalarm_enhanced_sleep_enable",
                        fields)) {
        writer.writeBoolean("serialalarm_enhanced_sleep_enable",
                            encoderSettings.serialAlarmEnhancedSleepEnable);
      }
      if (isListedOrAll("serialalarm_enhanced_sleep_trigger_mask",
                        fields)) {
        writer.writeInt("serialalarm_enhanced_sleep_trigger_mask",
                        encoderSettings.serialAlarmEnhancedSleepTriggerMask);
      }
      if (isListedOrAll("low_voltage_threshold", fields)) {
        // low_voltage_threshold is an int on both sides, read with Command.parseInt.
        writer.writeInt("low_voltage_threshold",
                        encoderSettings.lowVoltageThreshold);
      }

      if (isListedOrAll("aoi_region", fields)) {
        // The area of interest region and parameters are strings copied as is; their inner format
        // is left to whatever consumes the record.
        writer.writeElement("aoi_region",
                        encoderSettings.aoiRegion);
      }

      if (isListedOrAll("aoi_params", fields)) {
        writer.writeElement("aoi_params",
                        encoderSettings.aoiParams);
      }

      if (isListedOrAll("aoi_enable", fields)) {
        writer.writeBoolean("aoi_enable",
                        encoderSettings.aoiEnable);
      }

      if (isListedOrAll("aoi_use_face_detection", fields)) {
        writer.writeBoolean("aoi_use_face_detection",
                        encoderSettings.aoiUseFaceDetection);
      }

      if (isListedOrAll("override_ptz_alarm_actions", fields)) {
        writer.writeBoolean("override_ptz_alarm_actions",
                        encoderSettings.overridePtzAlarmActions);
      }

      if (isListedOrAll("nas_record_enable", fields)) {
        // The NAS group mixes a boolean enable flag with string protocol and credentials;
        // nas_username and nas_password are written as plain elements.
        writer.writeBoolean("nas_record_enable",
                        encoderSettings.nasRecordEnable);
      }
      if (isListedOrAll("nas_protocol", fields)) {
        writer.writeElement("nas_protocol",
                        encoderSettings.nasProtocol);
      }
      if (isListedOrAll("", fields)) {
        writer.writeElement("",
                        encoderSettings.nasTarget);
      }
      if (isListedOrAll("", fields)) {
        writer.writeElement("",
                        encoderSettings.nasTargetPath);
      }
      if (isListedOrAll("nas_username", fields)) {
        writer.writeElement("nas_username",
                        encoderSettings.nasUsername);
      }
      if (isListedOrAll("nas_password", fields)) {
        writer.writeElement("nas_password",
                        encoderSettings.nasPassword);
      }
      if (isListedOrAll("audio_input", fields)) {
        // audio_input and dvr_audio_input are ints written after the NAS group, separated from the
        // other audio settings near the top.
        writer.writeInt("audio_input",
                        encoderSettings.audioInput);
      }
      if (isListedOrAll("dvr_audio_input", fields)) {
        writer.writeInt("dvr_audio_input",
                        encoderSettings.dvrAudioInput);
      }

      if (isListedOrAll("dvr_encryption_key", fields)) {
        // convertValue encrypts the key held in the record with PasswordCipher, the reverse of
        // convertKey applied when dvr_encryption_key is read; for a null key it returns null, and
        // that null is what goes to writeElement.
        writer.writeElement("dvr_encryption_key",
                        convertValue(encoderSettings.dvrEncryptionKey));
      }

      if (isListedOrAll("fixed_fps", fields)) {
        // fixed_fps is a boolean, read back with Command.parseBooleanFlag.
        writer.writeBoolean("fixed_fps",
                            encoderSettings.fixedFps);
      }

      if (isListedOrAll("ptz_tours", fields)) {
        // ptz_tours is a single string element; any tour structure inside it is not parsed here.
        writer.writeElement("ptz_tours",
                            encoderSettings.ptzTours);
      }

      if (isListedOrAll("", fields)) {
        writer.writeElement("",
                            encoderSettings.ptzTourOption);
      }

      if (isListedOrAll("", fields)) {
        writer.writeElement("",
                            encoderSettings.ptzTourOption2);
      }

      if (isListedOrAll("", fields)) {
        writer.writeElement("",
                            encoderSettings.ptzTourOption3);
      }

      if (isListedOrAll("", fields)) {
        writer.writeElement("",
                            encoderSettings.ptzTourOption4);
      }

      if (isListedOrAll("lwdl_web_pass", fields)) {
        // The lwdl group is the last one written, so its three elements always close the output
        // when they are requested.
        writer.writeElement("lwdl_web_pass",
                            encoderSettings.lwdlWebPass);
      }

      if (isListedOrAll("lwdl_switch", fields)) {
        writer.writeBoolean("lwdl_switch",
                            encoderSettings.lwdlSwitch);
      }

      if (isListedOrAll("lwdl_timeout", fields)) {
        writer.writeInt("lwdl_timeout",
                        encoderSettings.lwdlTimeout);
      }

    }
  }

  /**
   *
   * Writes elements for each of the entries in the given server settings
   * record to the given writer
   */
  public static void writeServerSettings(ServerSettings serverSettings,
                                         XmlWriter writer) {
    // Only the settings object is checked here; a null writer or a null entries map is handled by
    // writeAttributeMap, which then writes nothing.
    if (serverSettings != null) {
      // entries is a LinkedHashMap, so elements come out in the order the keys were first
      // inserted.
      writeAttributeMap(serverSettings.entries, writer);
    }
  }

  /**
   * Writes elements for each of the entries in the given map to the
   * given writer
   */
  private static void writeAttributeMap(LinkedHashMap table, XmlWriter writer) {
    if (table != null && writer != null) {
      // Keys are iterated and each value looked up; values are cast to String, so a value of any
      // other type throws ClassCastException mid-write, after earlier entries have already been
      // written.
      Iterator iter = table.keySet().iterator();
      while (iter.hasNext()) {
        String key = (String)iter.next();
        // Each map key becomes the element name and its value the element text.
        writer.writeElement(key, (String)table.get(key));
      }
    }
  }

  /**
   * Writes the child elements of the given node, with their attributes,
   * recursively to the given writer
   */
  public static void writeNodeTree(Node node, XmlWriter writer) {
    // The given node itself is not written, only its descendants, so the root's own tag and
    // attributes must be written by the caller if they are wanted.
    if (node != null && writer != null) {
      NodeList children = node.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
        Node childNode = children.item(i);
        // Non-element children are skipped here; text reaches the output only through leaf
        // elements via Command.getNodeText.
        if (childNode.getNodeType() == Node.ELEMENT_NODE) {
          // A leaf is written in one call with its text and attributes; an element with element
          // children is opened, recursed into and closed, so any text sitting beside child
          // elements is not written.
          if (!hasChildElements(childNode)) {
            String nodeText = Command.getNodeText(childNode);
            writer.writeElementWithAttributes(childNode.getNodeName(),
                                              nodeText,
                                              getAttributeMap(childNode));
          }
          else {
            // Attributes come from getAttributeMap in the order the node's NamedNodeMap lists
            // them.
            writer.writeStartTag(childNode.getNodeName(),
                                 getAttributeMap(childNode), false);
            // Recursion depth equals the element nesting depth of the tree below node.
            writeNodeTree(childNode, writer);
            writer.writeEndTag(childNode.getNodeName());
          }
        }
      }
    }
  }

  /**
   * Parses field information in the given name/value pair and applies the
   * information to the given <code>CameraProfileData</code> record.  This
   * method returns true if the field name was recognised and the field
   * information was applied to the camera profile, false otherwise.
   * @param cameraProfile target camera profile record
   * @param name field name
   * @param value field value attribute
   */
  public static boolean applyCameraProfileField(CameraProfileData cameraProfile,
                                                String name,
                                                String value) {
    // name must be non-null because equals is called on it directly; a null name throws
    // NullPointerException before any field is touched.
    if (name.equals("camera_control")) {
      // The camera_control flag maps to ptzEnabled through Command.parseBooleanFlag.
      cameraProfile.ptzEnabled = Command.parseBooleanFlag(value);
    }
    else if (name.equals("camera_baud_rate")) {
      cameraProfile.baudRate = Command.parseInt(value);
    }
    else if (name.equals("camera_serial_port")) {
      cameraProfile.serialPort = value;
    }
    else if (name.equals("camera_type")) {
      cameraProfile.type = value;
    }
    else if (name.equals("camera_num_presets")) {
      // The preset count goes to the presets holder through setMaxPresets instead of being stored
      // on the profile itself.
      cameraProfile.presets.setMaxPresets(Command.parseInt(value));
    }
    else {
      // Handle any preset fields
      if (name.startsWith("preset_")) {
        // The preset number is the text after the prefix: "preset".length() + 1 is 7, which also
        // skips the underscore, so preset_12 gives substring "12" and the number 12.
        int presetNum = Command.parseInt(name.substring("preset".length() + 1));
        // -200 marks a value that could not be parsed
        if (presetNum != -200 && value != null) {
          // Presets are stored by preset number in the map returned by getPresets; a null value is
          // skipped and leaves any existing entry alone.
          cameraProfile.presets.getPresets().put(new Integer(presetNum), value);
        }
      }
      else {
        // Unknown names return false with the profile untouched; the only caller shown,
        // readSettingsNode, ignores this result.
        return false;
      }
    }
    return true;
  }

  /**
   * Parses field information in the given name/value pair and applies the
   * information to the given <code>EncoderSettings</code> record.  This
   * method returns true if the field name was recognised and the field
   * information was applied to the encoder settings, false otherwise.
   * @param encoderSettings target encoder settings record
   * @param name field name
   * @param value field value attribute
   */
  public static boolean applyEncoderSetting(EncoderSettings encoderSettings,
                                            String name,
                                            String value) {
    // A long if/else chain on the element name in which the first matching branch wins and sets
    // one field; name must be non-null, and a new setting needs a branch here plus a block in
    // writeEncoderSettings to round-trip.
    if (name.equals("analog_format")) {
      encoderSettings.analogFormat = value;
    }
    else if (name.equals("device_input")) {
      encoderSettings.deviceInput = value;
    }
    else if (name.equals("video_input")) {
      // Int fields use Command.parseInt with no check on the result, so whatever parseInt returns
      // for bad text, including the -200 marker tested elsewhere in this class, is stored in the
      // field.
      encoderSettings.videoInput = Command.parseInt(value);
    }
    else if (name.equals("dvr_video_input")) {
      encoderSettings.dvrVideoInput = Command.parseInt(value);
    }
    else if (name.equals("min_frame_step")) {
      encoderSettings.minFrameStep = Command.parseInt(value);
    }
    else if (name.equals("device_input")) {
      encoderSettings.deviceInput = value;
    }
    else if (name.equals("")) {
      encoderSettings.imageLevel = Command.parseInt(value);
    }
    else if (name.equals("colour")) {
      encoderSettings.colour = Command.parseInt(value);
    }
    else if (name.equals("brightness")) {
      encoderSettings.brightness = Command.parseInt(value);
    }
    else if (name.equals("contrast")) {
      encoderSettings.contrast = Command.parseInt(value);
    }
    else if (name.equals("filter_type")) {
      encoderSettings.filterType = value;
    }
    else if (name.equals("filter_param")) {
      encoderSettings.filterParam = value;
    }
    else if (name.equals("audio_capture_device")) {
      encoderSettings.audioCaptureDevice = value;
    }
    else if (name.equals("audio_capture_gain")) {
      encoderSettings.audioCaptureGain = Command.parseInt(value);
    }
    else if (name.equals("audio_left_vol")) {
      encoderSettings.audioLeftVol = Command.parseInt(value);
    }
    else if (name.equals("audio_right_vol")) {
      encoderSettings.audioRightVol = Command.parseInt(value);
    }
    else if (name.equals("audio_channels")) {
      encoderSettings.audioChannels = Command.parseInt(value);
    }
    else if (name.equals("encoding_audio")) {
      // Boolean fields use Command.parseBooleanFlag, the input counterpart of writeBoolean in
      // writeEncoderSettings.
      encoderSettings.encodingAudio = Command.parseBooleanFlag(value);
    }
    else if (name.equals("archiving_audio")) {
      encoderSettings.archivingAudio = Command.parseBooleanFlag(value);
    }
    else if (name.equals("audio_only")) {
      encoderSettings.audioOnly = Command.parseBooleanFlag(value);
    }
    else if (name.equals("audio_left_mic_lev")) {
      encoderSettings.audioLeftMicLev = Command.parseInt(value);
    }
    else if (name.equals("audio_right_mic_lev")) {
      encoderSettings.audioRightMicLev = Command.parseInt(value);
    }
    else if (name.equals("dvr_encoding_audio")) {
      encoderSettings.dvrEncodingAudio = Command.parseBooleanFlag(value);
    }
    else if (name.equals("dvr_audio_channels")) {
      encoderSettings.dvrAudioChannels = Command.parseInt(value);
    }
    else if (name.equals("codec_version")) {
      encoderSettings.codecVersion = Command.parseInt(value);
    }
    else if (name.equals("max_key_frame_gap")) {
      encoderSettings.maxKeyFrameGap = Command.parseInt(value);
    }
    else if (name.equals("min_key_frame_gap")) {
      encoderSettings.minKeyFrameGap = Command.parseInt(value);
    }
    else if (name.equals("interlaced_video")) {
      encoderSettings.interlacedVideo = Command.parseBooleanFlag(value);
    }
    else if (name.equals("detected_profile")) {
      // Profile and connection method values are stored as raw strings; any list syntax inside
      // available_profiles or connection_methods is not split here.
      encoderSettings.detectedProfile = value;
    }
    else if (name.equals("available_profiles")) {
      encoderSettings.availableProfiles = value;
    }
    else if (name.equals("connection_methods")) {
      encoderSettings.connectionMethods = value;
    }
    else if (name.equals("primary_connection")) {
      encoderSettings.primaryConnection = value;
    }
    else if (name.equals("current_connection_method")) {
      encoderSettings.currentConnectionMethod = value;
    }
    else if (name.equals("ctrl_comms_method")) {
      encoderSettings.ctrlCommsMethod = value;
    }
    else if (name.equals("")) {
      encoderSettings.commsParam = Command.parseInt(value);
    }
    else if (name.equals("ethernet_dhcp")) {
      encoderSettings.ethernetDhcp = Command.parseBooleanFlag(value);
    }
    else if (name.equals("ethernet_ip_addr")) {
      encoderSettings.ethernetIpAddr = value;
    }
    else if (name.equals("ethernet_net_mask")) {
      encoderSettings.ethernetNetMask = value;
    }
    else if (name.equals("ethernet_gateway")) {
      encoderSettings.ethernetGateway = value;
    }
    else if (name.equals("")) {
      encoderSettings.wlanFlag = Command.parseBooleanFlag(value);
    }
    else if (name.equals("wlan_ip_addr")) {
      encoderSettings.wlanIpAddr = value;
    }
    else if (name.equals("wlan_net_mask")) {
      encoderSettings.wlanNetMask = value;
    }
    else if (name.equals("wlan_gateway")) {
      encoderSettings.wlanGateway = value;
    }
    else if (name.equals("wlan_ssid")) {
      encoderSettings.wlanSsid = value;
    }
    else if (name.equals("")) {
      encoderSettings.wlanOption = value;
    }
    else if (name.equals("")) {
      encoderSettings.dvrEthernetFlag = Command.parseBooleanFlag(value);
    }
    else if (name.equals("dvr_ethernet_ip_addr")) {
      encoderSettings.dvrEthernetIpAddr = value;
    }
    else if (name.equals("dvr_ethernet_net_mask")) {
      encoderSettings.dvrEthernetNetMask = value;
    }
    else if (name.equals("dvr_ethernet_gateway")) {
      encoderSettings.dvrEthernetGateway = value;
    }
    else if (name.equals("")) {
      encoderSettings.dvrWlanFlag = Command.parseBooleanFlag(value);
    }
    else if (name.equals("dvr_wlan_ip_addr")) {
      encoderSettings.dvrWlanIpAddr = value;
    }
    else if (name.equals("dvr_wlan_net_mask")) {
      encoderSettings.dvrWlanNetMask = value;
    }
    else if (name.equals("dvr_wlan_gateway")) {
      encoderSettings.dvrWlanGateway = value;
    }
    else if (name.equals("dvr_wlan_ssid")) {
      encoderSettings.dvrWlanSsid = value;
    }
    else if (name.equals("")) {
      encoderSettings.dvrWlanOption = value;
    }
    else if (name.equals("enable_local_ip_link")) {
      encoderSettings.enableLocalIpLink = Command.parseBooleanFlag(value);
    }
    else if (name.equals("local_ip_interface")) {
      encoderSettings.localIpInterface = value;
    }
    else if (name.equals("multicast_group")) {
      encoderSettings.multicastGroup = value;
    }
    else if (name.equals("multicast_port")) {
      encoderSettings.multicastPort = Command.parseInt(value);
    }
    else if (name.equals("license_key")) {
      encoderSettings.licenseKey = value;
    }
    else if (name.equals("use_gps_device")) {
      encoderSettings.useGpsDevice = Command.parseBooleanFlag(value);
    }
    else if (name.equals("gps_serial_port")) {
      encoderSettings.gpsSerialPort = value;
    }
    else if (name.equals("gps_baud_rate")) {
      encoderSettings.gpsBaudRate = Command.parseInt(value);
    }
    else if (name.equals("location")) {
      encoderSettings.location = value;
    }
    else if (name.equals("alarm_trigger")) {
      encoderSettings.alarmTrigger = Command.parseInt(value);
    }
    else if (name.equals("alarm2_trigger")) {
      encoderSettings.alarm2Trigger = Command.parseInt(value);
    }
    else if (name.equals("alarm3_trigger")) {
      encoderSettings.alarm3Trigger = Command.parseInt(value);
    }
    else if (name.equals("all_reqd_wake_alarms")) {
      encoderSettings.allReqdWakeAlarms = Command.parseInt(value);
    }
    else if (name.equals("any_reqd_wake_alarms")) {
      encoderSettings.anyReqdWakeAlarms = Command.parseInt(value);
    }
    else if (name.equals("wake_alarm_interval")) {
      encoderSettings.wakeAlarmInterval = Command.parseInt(value);
    }
    else if (name.equals("use_sleep_block")) {
      encoderSettings.useSleepBlock = Command.parseInt(value);
    }
    else if (name.equals("sleep_block_alarms")) {
      encoderSettings.sleepBlockAlarms = Command.parseInt(value);
    }
    else if (name.equals("relay_switch")) {
      encoderSettings.relaySwitch = Command.parseBooleanFlag(value);
    }
    else if (name.equals("relay_reqd_comms")) {
      encoderSettings.relayReqdComms = Command.parseBooleanFlag(value);
    }
    else if (name.equals("udp_logging")) {
      encoderSettings.udpLogging = Command.parseBooleanFlag(value);
    }
    else if (name.equals("udp_logging_ip")) {
      encoderSettings.udpLoggingIp = value;
    }
    else if (name.equals("udp_logging_port")) {
      encoderSettings.udpLoggingPort = Command.parseInt(value);
    }
    else if (name.equals("server_address")) {
      encoderSettings.serverAddress = value;
    }
    else if (name.equals("connect_start_delay")) {
      encoderSettings.connectStartDelay = Command.parseInt(value);
    }
    else if (name.equals("connect_stop_delay")) {
      encoderSettings.connectStopDelay = Command.parseInt(value);
    }
    else if (name.equals("connect_step_delay")) {
      encoderSettings.connectStepDelay = Command.parseInt(value);
    }
    else if (name.equals("encoder_name")) {
      encoderSettings.encoderName = value;
    }
    else if (name.equals("username")) {
      encoderSettings.username = value;
    }
    else if (name.equals("password")) {
      encoderSettings.password = value;
    }
    else if (name.equals("encoder_product_version")) {
      encoderSettings.encoderProductVersion = value;
    }
    else if (name.equals("encoder_product_name")) {
      encoderSettings.encoderProductName = value;
    }
    else if (name.equals("stream_1_name")) {
      encoderSettings.stream1Name = value;
    }
    else if (name.equals("stream_1_profile")) {
      encoderSettings.stream1Profile = value;
    }
    else if (name.equals("connection_profile")) {
      encoderSettings.connectionProfile = value;
    }
    else if (name.equals("stream_2_name")) {
      encoderSettings.stream2Name = value;
    }
    else if (name.equals("stream_2_profile")) {
      encoderSettings.stream2Profile = value;
    }
    else if (name.equals("cpu_temp_trigger_active")) {
      encoderSettings.cpuTempTriggerActive = Command.parseInt(value);
    }
    else if (name.equals("cpu_temp_trigger_idle")) {
      encoderSettings.cpuTempTriggerIdle = Command.parseInt(value);
    }
    else if (name.equals("cpu_temp_fs_inc")) {
      // cpu_temp_fs_inc is the only field parsed with Command.parseDouble, matching the
      // writeDouble call on output.
      encoderSettings.cpuTempFsInc = Command.parseDouble(value);
    }
    else if (name.equals("cpu_temp_fs_dec_delay")) {
      encoderSettings.cpuTempFsDecDelay = Command.parseInt(value);
    }
    else if (name.equals("camera_control_name")) {
      encoderSettings.cameraControlName = value;
    }
    else if (name.equals("cache_size")) {
      encoderSettings.cacheSize = Command.parseInt(value);
    }
    else if (name.equals("cache_fps")) {
      encoderSettings.cacheFps = Command.parseInt(value);
    }
    else if (name.equals("cache_quality")) {
      encoderSettings.cacheQuality = Command.parseInt(value);
    }
    else if (name.equals("terminated")) {
      encoderSettings.terminated = Command.parseBooleanFlag(value);
    }
    else if (name.equals("terminated2")) {
      encoderSettings.terminated2 = Command.parseBooleanFlag(value);
    }
    else if (name.equals("camera_power")) {
      encoderSettings.cameraPower = Command.parseInt(value);
    }
    else if (name.equals("camera_power2")) {
      encoderSettings.cameraPower2 = Command.parseInt(value);
    }
    else if (name.equals("audio_power")) {
      encoderSettings.audioPower = Command.parseInt(value);
    }
    else if (name.equals("video_switcher_type")) {
      encoderSettings.videoSwitcherType = value;
    }
    else if (name.equals("video_switcher_serial")) {
      encoderSettings.videoSwitcherSerial = value;
    }
    else if (name.equals("video_switcher_baud")) {
      encoderSettings.videoSwitcherBaud = Command.parseInt(value);
    }
    else if (name.equals("archive_type")) {
      encoderSettings.archiveType = value;
    }
    else if (name.equals("archive_serial_port")) {
      encoderSettings.archiveSerialPort = value;
    }
    else if (name.equals("archive_baud_rate")) {
      encoderSettings.archiveBaudRate = Command.parseInt(value);
    }
    else if (name.equals("use_archive_ip")) {
      encoderSettings.useArchiveIp = Command.parseBooleanFlag(value);
    }
    else if (name.equals("archive_ip_addr")) {
      encoderSettings.archiveIpAddr = value;
    }
    else if (name.equals("sync_archive_clock")) {
      encoderSettings.syncArchiveClock = Command.parseBooleanFlag(value);
    }
    else if (name.equals("archive_clock")) {
      encoderSettings.archiveClock = value;
    }
    else if (name.equals("archive_username")) {
      encoderSettings.archiveUsername = value;
    }
    else if (name.equals("archive_password")) {
      // archive_password text is passed through Command.decodeBase64 before being stored, so the
      // record holds the decoded form rather than the text as received.
      encoderSettings.archivePassword = Command.decodeBase64(value);
    }
    else if (name.equals("archive_alarms")) {
      encoderSettings.archiveAlarms = Command.parseBooleanFlag(value);
    }
    else if (name.equals("max_recording_age")) {
      encoderSettings.maxRecordingAge = Command.parseInt(value);
    }
    else if (name.equals("archiving")) {
      encoderSettings.archiving = Command.parseBooleanFlag(value);
    }
    else if (name.equals("archive_playback")) {
      encoderSettings.archivePlayback = Command.parseBooleanFlag(value);
    }
    else if (name.equals("archive_fps")) {
      encoderSettings.archiveFps = Command.parseInt(value);
    }
    else if (name.equals("archive_quality")) {
      encoderSettings.archiveQuality = Command.parseInt(value);
    }
    else if (name.equals("archive_path")) {
      encoderSettings.archivePath = value;
    }
    else if (name.equals("timezone")) {
      encoderSettings.timezone = value;
    }
    else if (name.equals("timezone_id")) {
      encoderSettings.timezoneId = value;
    }
    else if (name.equals("use_serial_console")) {
      encoderSettings.useSerialConsole = Command.parseBooleanFlag(value);
    }
    else if (name.equals("link_switch_delay")) {
      encoderSettings.linkSwitchDelay = Command.parseInt(value);
    }
    else if (name.equals("primary_link_down_timer")) {
      encoderSettings.primaryLinkDownTimer = Command.parseInt(value);
    }
    else if (name.equals("primary_link_down_when_encoding")) {
      encoderSettings.primaryLinkDownWhenEncoding = Command.parseInt(value);
    }
    else if (name.equals("second_server_address")) {
      encoderSettings.secondServerAddress = value;
    }
    else if (name.equals("use_second_server")) {
      encoderSettings.useSecondServer = Command.parseBooleanFlag(value);
    }
    else if (name.equals("server_failover_enabled")) {
      encoderSettings.serverFailoverEnabled = Command.parseBooleanFlag(value);
    }
    else if (name.equals("server_failover_timeout")) {
      encoderSettings.serverFailoverTimeout = Command.parseInt(value);
    }
    else if (name.equals("pass_thru_mode")) {
      encoderSettings.passThruMode = value;
    }
    else if (name.equals("pass_thru_serial_port")) {
      encoderSettings.passThruSerialPort = value;
    }
    else if (name.equals("pass_thru_baud_rate")) {
      encoderSettings.passThruBaudRate = Command.parseInt(value);
    }
    else if (name.equals("pass_thru_send_many")) {
      encoderSettings.passThruSendMany = Command.parseBooleanFlag(value);
    }
    else if (name.equals("use_serial_video")) {
      encoderSettings.useSerialVideo = Command.parseBooleanFlag(value);
    }
    else if (name.equals("serial_video_baud")) {
      encoderSettings.serialVideoBaud = Command.parseInt(value);
    }
    else if (name.equals("serial_video_device")) {
      encoderSettings.serialVideoDevice = value;
    }
    else if (name.equals("use_serialalarm_device")) {
      encoderSettings.useSerialAlarmDevice = Command.parseBooleanFlag(value);
    }
    else if (name.equals("serialalarm_serial_port")) {
      encoderSettings.serialAlarmSerialPort = value;
    }
    else if (name.equals("serialalarm_baud_rate")) {
      encoderSettings.serialAlarmBaudRate = Command.parseInt(value);
    }
    else if (name.equals("serialalarm_device_type")) {
      encoderSettings.serialAlarmDeviceType = value;
    }
    else if (name.equals("serialalarm_enhanced_sleep_enable")) {
      encoderSettings.serialAlarmEnhancedSleepEnable = Command.parseBooleanFlag(value);
    }
    else if (name.equals("serialalarm_enhanced_sleep_trigger_mask")) {
      encoderSettings.serialAlarmEnhancedSleepTriggerMask = Command.parseInt(value);
    }
    else if (name.equals("low_voltage_threshold")) {
      encoderSettings.lowVoltageThreshold = Command.parseInt(value);
    }
    else if (name.equals("aoi_region")) {
      encoderSettings.aoiRegion = value;
    }
    else if (name.equals("aoi_params")) {
      encoderSettings.aoiParams = value;
    }
    else if (name.equals("aoi_enable")) {
      encoderSettings.aoiEnable = Command.parseBooleanFlag(value);
    }
    else if (name.equals("aoi_use_face_detection")) {
      encoderSettings.aoiUseFaceDetection = Command.parseBooleanFlag(value);
    }
    else if (name.equals("override_ptz_alarm_actions")) {
      encoderSettings.overridePtzAlarmActions = Command.parseBooleanFlag(value);
    }
    else if (name.equals("nas_record_enable")) {
      encoderSettings.nasRecordEnable = Command.parseBooleanFlag(value);
    }
    else if (name.equals("nas_protocol")) {
      encoderSettings.nasProtocol = value;
    }
    else if (name.equals("")) {
      encoderSettings.nasTarget = value;
    }
    else if (name.equals("")) {
      encoderSettings.nasTargetPath = value;
    }
    else if (name.equals("nas_username")) {
      encoderSettings.nasUsername = value;
    }
    else if (name.equals("nas_password")) {
      encoderSettings.nasPassword = value;
    }
    else if (name.equals("audio_input")) {
      encoderSettings.audioInput = Command.parseInt(value);
    }
    else if (name.equals("dvr_audio_input")) {
      encoderSettings.dvrAudioInput = Command.parseInt(value);
    }
    else if (name.equals("dvr_encryption_key")) {
      // convertKey decrypts the received value with PasswordCipher so the record holds the
      // recovered key; writeEncoderSettings encrypts it again with convertValue, and a null value
      // stays null.
      encoderSettings.dvrEncryptionKey = convertKey(value);
    }

    else if (name.equals("fixed_fps")) {
      encoderSettings.fixedFps = Command.parseBooleanFlag(value);
    }

    else if (name.equals("ptz_tours")) {
      encoderSettings.ptzTours = value;
    }

    else if (name.equals("")) {
      encoderSettings.ptzTourOption = value;
    }

    else if (name.equals("")) {
      encoderSettings.ptzTourOption2 = value;
    }

    else if (name.equals("")) {
      encoderSettings.ptzTourOption3 = value;
    }

    else if (name.equals("")) {
      encoderSettings.ptzTourOption4 = value;
    }

    else if (name.equals("lwdl_web_pass")) {
      encoderSettings.lwdlWebPass = value;
    }

    else if (name.equals("lwdl_switch")) {
      encoderSettings.lwdlSwitch = Command.parseBooleanFlag(value);
    }

    else if (name.equals("lwdl_timeout")) {
      encoderSettings.lwdlTimeout = Command.parseInt(value);
    }
    else {
      // Unrecognised names leave the record unchanged and report false, which lets
      // readSettingsNode offer them to the camera profile handling instead.
      return false;
    }
    return true;
  }

  /**
   * This method returns true if <code>list</code> or <code>field</code> is
   * null, or if <code>list</code> contains <code>field</code>.
   */
  private static boolean isListedOrAll(String field, List list) {
    // A null field name also counts as listed. Example: with list (video_input), video_input gives
    // true and audio_only gives false; with a null list both give true; with an empty list every
    // non-null name gives false.
    return (list == null || field == null)
           ? true
           : list.contains(field);
  }

  /**
   * Returns true if the given node contains any child elements.
   */
  private static boolean hasChildElements(Node parentNode) {
    boolean hasChildElements = false;
    int numChildElements = 0;
    // Only ELEMENT_NODE children are counted, so an element holding just text or comments counts
    // as a leaf, and writeNodeTree writes it in one call with its text.
    NodeList children = parentNode.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i).getNodeType() == Node.ELEMENT_NODE) numChildElements++;
    }
    if (numChildElements > 0) {
      hasChildElements = true;
    }
    return hasChildElements;
  }

  /**
   * Converts a delimited string of run-length encoded long values
   * into a List of Longs.  Returns null if the string is null or empty.
   */
  public static List parseLongList(String delimitedList) {
    // Unlike parseIntegerList, this returns null rather than an empty list for null or empty
    // input.
    LinkedList listOfLongs = null;
    if (delimitedList != null && delimitedList.length() > 0) {
      listOfLongs = new LinkedList();
      String values[] = delimitedList.split("");
      for (int i = 0; i < values.length; i++) {
        // See if it is a repeated value
        int repeatIdx = values[i].indexOf("");
        // An entry containing the repeat separator is split at repeatIdx into a value before it
        // and a count after it, and the value is added count times; other entries are parsed as a
        // single value.
        if (repeatIdx != -1) {
          long longObj =
            Command.parseLong(values[i].substring(0, repeatIdx));
          // -200 marks a value that could not be parsed
          if (longObj != -200L) {
            // A count that cannot be parsed drops the whole entry; a zero or negative count adds
            // nothing, because the loop below runs repeatCount times.
            int repeatCount = Command.parseInt(values[i].substring(repeatIdx + 1));
            if (repeatCount != -200) {
              for (int k = 0; k < repeatCount; k++) {
                // Each repetition adds its own Long holding the same value, so value 7 with count
                // 3 adds 7, 7, 7.
                listOfLongs.add(new Long((long)longObj));
              }
            }
          }
        }
        else {
          long longObj =
            Command.parseLong(values[i]);
          // An unparsable plain entry is skipped, so the result can hold fewer values than there
          // are entries.
          if (longObj != -200L) {
            listOfLongs.add(new Long((long)longObj));
          }
        }
      }
    }
    return listOfLongs;
  }

  /**
   * Returns a new List of Integers representing the cumulative sums of the
   * values in <code>intList</code>  For example, if <code>intList</code> is
   * (1, 3, 2, 3) the returned list will be (1, 4, 6, 9).  Returns null if
   * <code>intList</code> is null or empty.
   */
  public static List toCumulativeList(List intList) {
    // Returns null for null or empty input, matching toDeltaList.
    if (intList != null && intList.size() > 0) {
      LinkedList cumulativeList = new LinkedList();
      Iterator iter = intList.iterator();
      // Unlike toDeltaList, elements are not null-checked here, so a null element throws
      // NullPointerException when unboxed.
      int val = ((Integer)iter.next()).intValue();
      cumulativeList.add(new Integer(val));
      while (iter.hasNext()) {
        int newval = ((Integer)iter.next()).intValue();
        // The running total wraps on int overflow exactly as the subtraction in toDeltaList does,
        // which keeps the two methods inverse to each other.
        val += newval;
        // Each element is the total so far: (5, -2, 0) gives 5, 3, 3.
        cumulativeList.add(new Integer(val));
      }
      return cumulativeList;
    }
    return null;
  }

  /**
   * Returns a set of key/value pairs for all attributes on the given
   * Node.  Returns null if the node or its attribute list is null.
   */
  private static Map getAttributeMap(Node node) {
    // A LinkedHashMap keeps attributes in NamedNodeMap order; getAttributes returns null for
    // non-element nodes, which makes this method return null rather than an empty map.
    LinkedHashMap attributes = null;
    if (node != null) {
      NamedNodeMap attributeList = node.getAttributes();
      if (attributeList != null) {
        attributes = new LinkedHashMap();
        for (int i = 0; i < attributeList.getLength(); i++) {
          Node attribute = attributeList.item(i);
          if (attribute != null) {
            // Attribute names are unique within one element, so put never replaces an entry added
            // earlier in this loop.
            attributes.put(attribute.getNodeName(), attribute.getNodeValue());
          }
        }
      }
    }
    return attributes;
  }

  /**
   * Encrypts the given locally held key for writing out.
   */
  private static String convertValue(String value) {
	String recoveredValue = null;
	// A null value yields null without calling PasswordCipher.
	if (value != null) {
		// Encrypts with PasswordCipher.encrypt; convertKey calls decrypt with the same first
		// argument, so the two calls must change together for written keys to be read back.
		recoveredValue = PasswordCipher.encrypt(new String(new char[]{}), value);
	}
	return recoveredValue;
  }

  /**
   * Decrypts the given key as read in, for local use.
   */
  private static String convertKey(String key) {
	String recoveredKey = null;
    // A null key yields null without calling PasswordCipher.
    if (key != null) {
    	recoveredKey = PasswordCipher.decrypt(new String(new char[]{}), key);
    }
    return recoveredKey;
  }

  /**
   * Converts a list of Integer values into a comma-delimited string of
   * run-length encoded long values.
   */
  public static String formatIntegerList(List listOfInts) {
    // Returns null for null or empty input; otherwise each Integer is widened to Long so the
    // shared run-length encoder can be used.
    if (listOfInts != null && listOfInts.size() > 0) {
      List listOfLongs = new LinkedList();
      for (Iterator i = listOfInts.iterator(); i.hasNext();) {
        // A null element throws NullPointerException when unboxed, before any output is produced.
        listOfLongs.add(new Long(((Integer)i.next()).longValue()));
      }
      return encodeRunLengthList(listOfLongs);
    }
    return null;
  }

  /**
   * Encodes a list of {@link Long} values according to a simple run-length
   * encoding algorithm and returns the result in a comma-delimited {@link
   * String}.  Returns null if the list is null or empty.
   */
  public static String encodeRunLengthList(List valueList) {
    // Returns null for null or empty input; elements must be Long, since each is cast before its
    // value is read.
    if (valueList != null && valueList.size() > 0) {
      StringBuffer valueString = new StringBuffer();
      // A ListIterator is needed so the scan can step back one element after reading past the end
      // of a run.
      ListIterator iter = valueList.listIterator();
      while (iter.hasNext()) {
        long value = ((Long)iter.next()).longValue();
        // prev starts equal to value so that when the run reaches the end of the list, the
        // step-back test below sees no change and does not rewind.
        long prev = value;
        int run = 1;
        // Equal values extend the run; the first different value is read, then stepped back over
        // below so it is not lost.
        while (iter.hasNext()) {
          prev = ((Long)iter.next()).longValue();
          if (prev != value) {
            // Stop scanning this list
            break;
          }
          run++;
        }
        // Stepping back makes the next outer pass start on the differing value. Example: for (4,
        // 4, 9) the inner loop counts two 4s, reads 9 and breaks; previous() returns to 9, so the
        // next pass encodes 9 as a single entry.
        if (prev != value && iter.hasPrevious()) {
          // Unread previous element since we just moved past it
          iter.previous();
        }
        // The comma is appended only while elements remain, so there is no trailing separator: (4,
        // 9) becomes "4,9".
        if (run == 1) {
          valueString.append(new StringBuilder(String.valueOf(value))
                             .append(iter.hasNext() ? "," : "")
                             .toString());
        }
        else {
          // A run longer than one is written as the value, the appended separator text and the run
          // length, followed by a comma when more elements remain.
          valueString.append(new StringBuilder(String.valueOf(value))
                             .append("")
                             .append(run)
                             .append(iter.hasNext() ? "," : "")
                             .toString());
        }
      }
      return valueString.toString();
    }
    return null;
  }

}
