/*
 * Runs InstallUtil.main with an install directory argument and checks that a .marker file then
 * exists in the data dir. The marker is deleted first, so only this run can have made it.
 */
package drarania.util.install;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import drarania.util.Environment;

class InstallUtilTest {

	@Test
	void mainOnLinuxHasNothingToInstallButMakesTheClientId() {
		File marker = new File(Environment.getDataPath(), ".marker");
		marker.getParentFile().mkdirs();
		marker.delete();
		InstallUtil.main(new String[] { "--directory=/opt/drarania" });
		assertTrue(marker.isFile());
	}
}
