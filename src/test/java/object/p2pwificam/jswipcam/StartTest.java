/*
 * Checks that launching the app starts the service, publishes the list screen in ipcamContext, and
 * shows a camera stored beforehand by its name and DID.
 */
package object.p2pwificam.jswipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import object.p2pipcam.utils.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void launcherStartsServiceAndShowsStoredCameras() throws Exception {
		DataBaseHelper.getInstance(app).addCamera("Garden", "PPC100001", "admin", "pw");
		startApp();
		assertEquals(list, IpcamClientActivity.ipcamContext);
		assertTrue(listed().contains("Garden PPC100001"));
	}
}
