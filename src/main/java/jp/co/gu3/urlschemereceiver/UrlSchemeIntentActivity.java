/*
 * Receives a URL-scheme launch, keeps the URI as text and sends it to the Unity object
 * "UrlSchemeReceiver", then after a short delay brings the app's launch activity to the front and
 * closes itself. GetUrlScheme resends the kept URI later.
 */
package jp.co.gu3.urlschemereceiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

public class UrlSchemeIntentActivity extends Activity {
	private static Activity mThisActivity;
	private static String launchScheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Intentから情報を受け取る
		launchScheme = getIntent().getData().toString();
		// 例の引数に、ディープリンクにより渡ってきたパス情報を渡す
		UnityPlayer.UnitySendMessage("UrlSchemeReceiver", "OnOpenWithScheme", getIntent().getData().toString());

		mThisActivity = this;
		// The 10 ms delayed message lets onCreate finish before the handler switches activities.
		mMoveActivityHandler.sendEmptyMessageDelayed(0, 10);
	}

	private static Handler mMoveActivityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mThisActivity != null) {
				Intent intent = mThisActivity
						.getPackageManager()
						.getLaunchIntentForPackage(mThisActivity.getPackageName());
				// Reorder-to-front reuses an existing launch activity instead of stacking a new
				// one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mThisActivity.startActivity(intent);
				mThisActivity.finish();
				// Clearing it makes any later message a no-op.
				mThisActivity = null;
			}
		}
	};

	public static void GetUrlScheme(){
		// Nothing is sent before any scheme launch has stored a value.
		if(TextUtils.isEmpty(launchScheme)){
			return;
		}
		UnityPlayer.UnitySendMessage("UrlSchemeReceiver", "OnOpenWithScheme", launchScheme);
	}
}
