/*
 * Shows the splash layout, initializes the PiluSDK singleton with the application context, then
 * moves on either after a 4000 ms timer or at a tap on the layout or one of its three text views.
 * Both paths ask the SDK whether the user is registered. If so they open the category list,
 * otherwise the one-time login screen, and they finish the splash so Back does not return to it.
 * The timer and its task are fields so that onClick and onDestroy can cancel them.
 */
package com.lansafen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lansafen.sdk.PiluSDK;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles displaying splash UI for the application.
 */
public class SplashScreenActivity extends Activity implements View.OnClickListener{

	private Timer mTimer;
	private TimerTask mTimerTask;
	private PiluSDK mPiluSDK;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		intiControls();
		mPiluSDK = PiluSDK.getInstance();
		// Runs before the task is scheduled, since both the timer task and onClick query the SDK
		// for registration.
		mPiluSDK.initializeSDK(getApplicationContext());
		mTimerTask = new TimerTask() {
			@Override
            public void run() {
				if (mPiluSDK.isUserRegistered()) {
					goToCategoryActivity();
				} else {
					goToLoginActivity();
				}
			}      
        };
		mTimer = new Timer();
		// Fires once, 4000 ms after scheduling, on the Timer's own thread rather than the UI
		// thread.
		mTimer.schedule(mTimerTask, 4000);
	}
	
	/**
	 * Initialize UI for splash screen activity.
	 */
	private void intiControls() {
		final View parentView = findViewById(R.id.splashParentView);
		final TextView splashAppTitle = (TextView)findViewById(R.id.splash_app_title);
		final TextView splashCompanyName = (TextView)findViewById(R.id.txtview_companyName);
		final TextView splashDevelopeby = (TextView)findViewById(R.id.txtview_developedby);
		parentView.setOnClickListener(this);
		splashAppTitle.setOnClickListener(this);
		splashCompanyName.setOnClickListener(this);
		splashDevelopeby.setOnClickListener(this);
	}

	/**
	 * Starts login activity.
	 */
	private void goToLoginActivity() {
		final Intent intent = new Intent(getApplicationContext(), OneTimeLoginActivity.class);
		startActivity(intent);
		// finish removes the splash from the back stack, so Back from the next screen does not
		// land here again.
		finish();
	}
	
	/**
	 * Starts category activity.
	 */
	private void goToCategoryActivity() {
		final Intent intent = new Intent(getApplicationContext(), CategoryListActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// A splash left before the 4 seconds are up opens nothing.
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Cancelling both stops the pending task, so the timer does not also open a screen after
		// this tap.
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimer.cancel();
		}
		if (mPiluSDK.isUserRegistered()) {
			goToCategoryActivity();
		} else {
			goToLoginActivity();
		}
	}
}
