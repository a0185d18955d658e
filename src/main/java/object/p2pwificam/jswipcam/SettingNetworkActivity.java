/*
 * Screen whose onCreate only runs the BaseActivity setup and adds nothing of its own.
 */
package object.p2pwificam.jswipcam;

import android.os.Bundle;

public class SettingNetworkActivity extends BaseActivity{

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
 }
}
