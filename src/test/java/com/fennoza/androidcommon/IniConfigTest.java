/*
 * Robolectric tests of IniConfig that read the provisioning file from a temporary folder mounted
 * as external storage. Each test writes the file with writeConfig, builds IniConfig(0), and checks
 * the servers it lists and whether isConfigValid accepts them.
 */
package com.fennoza.androidcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Reading the provisioning file <external storage>/tvi-viewer/initial-config.ini in viewer mode.
 */
@RunWith(RobolectricTestRunner.class)
public class IniConfigTest {

	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	@Before
	public void mountStorage() {
		// Points external storage at the per-test folder and marks it mounted, so every test
		// starts with no config file.
		ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private void writeConfig(String text) throws IOException {
		File dir = new File(storage.getRoot(), "tvi-viewer");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "initial-config.ini"));
		// The text is written as ASCII, so each character is exactly one byte and the padding
		// occupies exactly 1100 bytes.
		out.write(text.getBytes("US-ASCII"));
		out.close();
	}

	@Test
	public void numberingStopsAtTheFirstGapAndAfter1024Bytes() throws IOException {
		// The four lines before the padding take 18 + 13 + 18 + 13 = 62 bytes, and the padding
		// line adds 1101 more. server_address1 therefore starts at byte 1163, past the 1024-byte
		// limit.
		StringBuilder padding = new StringBuilder();
		for (int i = 0; i < 1100; i++) {
			padding.append('#');
		}
		writeConfig("server_address0=a\nuser_name0=u\n"
				+ "server_address2=c\nuser_name2=w\n"
				+ padding + "\n"
				+ "server_address1=b\nuser_name1=v\n");

		IniConfig config = new IniConfig(0);

		// Server 0 is read, and server 1 lies beyond the bytes read, so the numbering stops there
		// and server 2 is never reached.
		assertEquals(1, config.getServers().size());
		assertEquals("a", ((ServerConfig) config.getServers().get(0)).serverAddress);
	}

	@Test
	public void invalidWithoutUserOrWithUnknownPreferredServer() throws IOException {
		// There is a server but no user_name0.
		writeConfig("server_address0=a\nserver_name0=n\n");
		assertFalse(new IniConfig(0).isConfigValid());

		// Here preferred_server names an address that no listed server has.
		writeConfig("server_address0=a\nuser_name0=u\npreferred_server=b\npreferred_user=u\n");
		assertFalse(new IniConfig(0).isConfigValid());

		// Here the server matches, but preferred_user names a user that server does not have.
		writeConfig("server_address0=a\nuser_name0=u\npreferred_server=a\npreferred_user=x\n");
		assertFalse(new IniConfig(0).isConfigValid());
	}

	@Test
	public void noFileGivesNoServersAndInvalidConfig() {
		IniConfig config = new IniConfig(0);

		// With no file, getServers returns null rather than an empty list.
		assertNull(config.getServers());
		assertFalse(config.isConfigValid());

		// a file that can't be read: invalid, and no crash
		new File(storage.getRoot(), "tvi-viewer/initial-config.ini").mkdirs();
		assertFalse(new IniConfig(0).isConfigValid());
	}
}
