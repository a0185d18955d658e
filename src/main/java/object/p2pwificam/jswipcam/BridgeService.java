package object.p2pwificam.jswipcam;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import object.p2pipcam.nativecaller.NativeCaller;

/**
 * Receives the camera library's callbacks and hands them on to the screens that registered for
 * them. The library calls back into the running service, which hands itself over when created.
 */
public class BridgeService extends Service {

	/**
	 * These are static so screens can register without binding. There is one listener of each
	 * kind: setting one replaces the last, and null unregisters it.
	 */
	private static AddCameraInterface addCameraInterface;
	private static SmartConfigInterface smartConfigInterface;
	private static SearchInterface searchInterface;

	@Override
	public void onCreate() {
		super.onCreate();
		// The library calls back into this instance. Until the service is created, no search
		// results or status reach the screens.
		NativeCaller.SetCallbackContext(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is run with startService.
		return null;
	}

	/** Called by the camera library for each camera that a LAN search finds. */
	public void CallBackSearchResult(int cameraType, String strMac, String strName,
			String strDeviceID, String strIpAddr, int port) {
		// Every registered screen gets every search result. Each kind that is not registered is
		// skipped.
		if (addCameraInterface != null) {
			addCameraInterface.callBackSearchResultData(cameraType, strMac, strName,
					strDeviceID, strIpAddr, port);
		}
		if (smartConfigInterface != null) {
			smartConfigInterface.callBackSearchResultData(cameraType, strMac, strName,
					strDeviceID, strIpAddr, port);
		}
		if (searchInterface != null) {
			searchInterface.callBackSearchResultData(cameraType, strMac, strName,
					strDeviceID, strIpAddr, port);
		}
	}

	/** Called by the camera library when a P2P session changes state. */
	public void CallBackPPPPStatus(String did, int type, int param) {
		// Only the add-camera screen receives session status.
		if (addCameraInterface != null) {
			addCameraInterface.callBackPPPPMsgNotifyData(did, type, param);
		}
	}

	public static void setAddCameraInterface(AddCameraInterface addCameraInterface) {
		BridgeService.addCameraInterface = addCameraInterface;
	}

	public static void setSmartConfigInterface(SmartConfigInterface smartConfigInterface) {
		BridgeService.smartConfigInterface = smartConfigInterface;
	}

	public static void setSearchInterface(SearchInterface searchInterface) {
		BridgeService.searchInterface = searchInterface;
	}

	public interface AddCameraInterface {
		void callBackSearchResultData(int cameraType, String strMac, String strName,
				String strDeviceID, String strIpAddr, int port);

		void callBackPPPPMsgNotifyData(String did, int type, int param);
	}

	public interface SmartConfigInterface {
		void callBackSearchResultData(int cameraType, String strMac, String strName,
				String strDeviceID, String strIpAddr, int port);
	}

	public interface SearchInterface {
		void callBackSearchResultData(int cameraType, String strMac, String strName,
				String strDeviceID, String strIpAddr, int port);
	}
}
