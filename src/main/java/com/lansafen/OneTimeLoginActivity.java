/*
 * Collects optional profile details on a sign-up form, asks the user to accept terms, and then
 * registers them through the SDK singleton before opening the category list. Submit copies the
 * text fields into the string fields, swaps blank entries for placeholder values, and stops only
 * when the email is blank; Skip fills every field with fixed placeholders. Both paths lead to
 * registerUser, whose accept button starts RegisterUserAsyncTask when some network reports
 * connected. The task shows a spinner, calls the SDK off the main thread, hides the spinner
 * through LoadingDialogHandler, and then either opens the category list on status "201" or "304"
 * or shows a failure toast. onDestroy cancels the task and closes the spinner directly.
 */
package com.lansafen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lansafen.sdk.PiluException;
import com.lansafen.sdk.PiluSDK;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Activity behind the sign-up form. The UI callbacks write the gender and text fields on the main
 * thread, and the background task reads them later.
 */
public class OneTimeLoginActivity extends ActionBarActivity {

	/**
	 * SDK singleton fetched in onCreate. doInBackground calls registerUser on it, so it is set
	 * before any button can start the task.
	 */
	private PiluSDK mPiluSDK;

	/**
	 * Created lazily by showProgressDialog and set back to null by handleLoadingMessage once a
	 * showing dialog is closed, so the next attempt builds a fresh dialog.
	 */
	private ProgressDialog mLoadingDialog;

	/**
	 * Built while the activity is constructed on the main thread, so the handler is bound to that
	 * thread's looper and its messages run handleLoadingMessage there.
	 */
	private final LoadingDialogHandler mLoadingDialogHandler = new LoadingDialogHandler(this);

	/**
	 * The Submit handler reads all five of these text fields again on every tap.
	 */
	private EditText mNameEditTextView;

	private EditText mAgeEditTextView;

	private EditText mEmailIdEditTextView;

	private EditText mLocationEditTextView;

	private EditText mMobileNumberEditTextView;

	/**
	 * Variables which are used to register user in server
	 */

	private String mUserName;

	/**
	 * Written only by the radio group listener, by Submit when still null or empty, or by Skip. It
	 * is never read from a view at submit time, so once Submit or Skip stores "NOT APPLICABLE" it
	 * stays until the checked radio button changes.
	 */
	private String mGender;

	/**
	 * Kept as text; Submit and Skip turn a blank age into "-1" rather than sending it empty.
	 */
	private String mAge;

	/**
	 * The one value Submit requires: a blank entry stops registration, while Skip fills it with a
	 * fixed placeholder.
	 */
	private String mEmailId;

	private String mLocation;

	/**
	 * Like the age, a blank number becomes "-1".
	 */
	private String mMobileNumber;

	/**
	 * Each accept replaces this reference, so onDestroy can cancel only the most recently started
	 * task.
	 */
	private RegisterUserAsyncTask mRegisterUserTask;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initControls, because findViewById looks only inside
		// the content set here.
		setContentView(R.layout.activity_one_time_login);
		/**
		 * Get instance of pilu Singleton
		 */
		mPiluSDK = PiluSDK.getInstance();
		setActionBar();
		initControls();
	}

	/**
	 * Initialize and setting up listeners to controls
	 */
	private void initControls() {
		// Only the five text views are held in fields; the radio group and buttons stay local
		// because only their listeners use them.
		mNameEditTextView = (EditText) findViewById(R.id.edittext_name);
		mAgeEditTextView = (EditText) findViewById(R.id.edittext_age);
		mEmailIdEditTextView = (EditText) findViewById(R.id.edittext_emailid);
		mLocationEditTextView = (EditText) findViewById(R.id.edittext_location);
		mMobileNumberEditTextView = (EditText) findViewById(R.id.edittext_number);
		
		/**
		 * User Gender Radio Button
		 */
		RadioGroup mGenderRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_gender);
		// Records the gender as soon as the checked button changes, instead of reading the group
		// when Submit is tapped.
		mGenderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other id, such as -1 when the check is cleared, leaves mGender as it was.
				switch (checkedId) {
				case R.id.maleRadioButton:
					mGender = "Male";
					break;

				case R.id.femaleRadioButton:
					mGender = "Female";
					break;

				default:
					break;
				}

			}
		});

		/**
		 * Submit Button to register user details
		 */
		Button mSubmitButton = (Button) findViewById(R.id.btb_submit);
		// Validates and normalises the form, then opens the terms dialog; nothing is sent until
		// the user accepts there.
		mSubmitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank fields arrive here as empty strings, which the checks below replace with
				// defaults.
				mUserName = mNameEditTextView.getText().toString();
				mAge = mAgeEditTextView.getText().toString();
				mEmailId = mEmailIdEditTextView.getText().toString();
				mLocation = mLocationEditTextView.getText().toString();
				mMobileNumber = mMobileNumberEditTextView.getText().toString();
				// Only a blank email clears this flag; every other blank field gets a default
				// instead of blocking submission.
				boolean checkFlag = true;
				/**
				 * If user give null values for some fields
				 */
				if (mUserName == null || mUserName.equalsIgnoreCase("")) {
					// Example: an empty name box is sent as "NOT APPLICABLE".
					mUserName = "NOT APPLICABLE";
				}
				// Covers a Submit with no radio button ever checked.
				if (mGender == null || mGender.equalsIgnoreCase("")) {
					mGender = "NOT APPLICABLE";
				}
				// Example: an empty age box becomes "-1".
				if (mAge == null || mAge.equalsIgnoreCase("")) {
					mAge = "-1";
				}
				// A blank email shows a toast and blocks registration, but the defaults assigned
				// above and below are still written into the fields.
				if(mEmailId == null || mEmailId.equalsIgnoreCase("")){
					checkFlag = false;
					Toast.makeText(OneTimeLoginActivity.this, " Please Enter Email Id ",Toast.LENGTH_SHORT).show();
				}
				if (mLocation == null || mLocation.equalsIgnoreCase("")) {
					mLocation = "NOT APPLICABLE";
				}
				if (mMobileNumber == null || mMobileNumber.equalsIgnoreCase("")) {
					mMobileNumber = "-1";
				}
				// registerUser only shows the terms dialog; the task starts later, from its accept
				// button.
				if(checkFlag){
					registerUser();	
				}
				
			}
		});
		/**
		 * Skip button registers the user with default values
		 */
		Button skipButton = (Button) findViewById(R.id.btb_skip);
		// Ignores the form entirely: every value is overwritten with a placeholder, including any
		// gender already picked, so this button always hands the SDK the same record.
		skipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mUserName = "NOT APPLICABLE";
				mGender = "NOT APPLICABLE";
				mAge = "-1";
				mEmailId = "skip@skip.com";
				mLocation = "NOT APPLICABLE";
				mMobileNumber = "-1";
				// Goes through the same terms dialog as Submit, so skipping still needs
				// acceptance.
				registerUser();
			}
		});
		// Taps on the root view that no child consumes hide the soft keyboard.
		View view = findViewById(R.id.parentView);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) OneTimeLoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				View focusedView = OneTimeLoginActivity.this.getCurrentFocus();
				// getCurrentFocus can return null when no view holds focus, and the window token
				// comes from the focused view, so nothing is done in that case.
				if (focusedView != null) {
					// HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
					inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
	}

	/**
	 * Show terms and conditions and register user with given details once accepted
	 */
	private void registerUser() {
		// The message is one long concatenated literal. The positive button starts registration
		// and the neutral button only dismisses, so cancelling keeps all collected values for the
		// next attempt.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this)
				.setMessage(
								"The Engage for Android mobile application (the “Application”), as made available through \n\n"
										+ "the Google Play store and is licensed, not sold, to you. As used herein, “You” and “Your” \n\n"
										+ "refer to the individual or entity that wishes to use the Application. Your license to this \n\n"
										+ "Application is subject to your prior acceptance of these Mobile Application Terms and \n\n"
										+ "Conditions (“Terms and Conditions”). In addition to the standard user terms and Program \n\n"
										+ "Policies applicable to use of the Google Play store, found \n\n"
										+ "here;\u00a0https://play.google.com/intl/en_us/about/play-terms.html\u00a0and \n\n"
										+ "here;https://play.google.com/about/android-developer-policies.html\u00a0and you agree that all \n\n"
										+ "of these Terms and Conditions will apply to this Application. Your license to this Application \n\n"
										+ "under these Terms and conditions is granted by Sample Vendor Co. \n\n"
										+ "(“Licensor”), not Google. Licensor reserves all ownership and intellectual property rights in \n\n"
										+ "and to the Application. This Application supports Android smart phone devices (the \n\n"
										+ "“Android Devices”), and enables users to access, review and use certain data (and perform \n\n"
										+ "certain actions with such data) where such data is provided by a connection to an instance \n\n"
										+ "of the Licensor’s Engage software (the “Engage Software”), an application licensed by a \n\n"
										+ "third party medical provider (“Your Provider”) under a separate agreement with Licensor.\n\n"
										+ "1. SCOPE OF LICENSE.\u00a0This license granted to you for the Application by Licensor is limited \n\n"
										+ "to a non-exclusive, non-transferable, non-sublicensable, revocable limited license to run the \n\n"
										+ "Application on your Android Devices solely for the purpose of performing those functions \n\n"
										+ "and tasks available to you as an end user of the Application who: (a) connects to a properly \n\n"
										+ "licensed version of the Engage Software; and (b) is using any Android Device that you own \n\n"
										+ "or control. This license does not allow you to use the Application on any Android Device \n\n"
										+ "that you do not own or control, and you may not distribute or make the Application \n\n"
										+ "available over a network where it could be used by multiple devices at the same time. You \n\n"
										+ "may not rent, lease, lend, sell, redistribute or sublicense the Application. You may not copy \n\n"
										+ "(except as expressly permitted by this license and the Usage Rules), decompile, reverse \n\n"
										+ "engineer, disassemble, attempt to derive the source code of, modify or create derivative \n\n"
										+ "works of the Application, any updates, or any part thereof (except as and only to the extent \n\n"
										+ "any foregoing restriction is prohibited by applicable law. Any attempt to do so is a violation \n\n"
										+ "of the rights of the Licensor. If you breach this restriction, you may be subject to \n\n"
										+ "prosecution and damages. You are not permitted to use the Application for any purpose \n\n"
										+ "other than as expressly permitted under these Terms and Conditions. You acknowledge that \n\n"
										+ "the Licensor may audit your use of the Application.\u00a0\n\n"
										+ "2. CONSENT TO USE OF DATA.\u00a0You agree that Licensor and Your Provider may collect, \n\n"
										+ "store, process, maintain, upload, sync, transmit, share, disclose and use certain data and \n\n"
										+ "information, including but not limited to information or data regarding the characteristics \n\n"
										+ "or usage of your Android Device, system and application software, and peripherals, as well \n\n"
										+ "as personal information, user location data and user content (collectively, “User Data”) to \n\n"
										+ "facilitate the provision of the services or functionality of the Application, including but not \n\n"
										+ "limited to authentication, performance optimization, software updates, product support \n\n"
										+ "and other services to you related to the Application or to otherwise improve Licensor’s \n\n"
										+ "ability to provide other services (if any) to you related to the Application. You acknowledge \n\n"
										+ "that use of the Application may result in User Data being transmitted between your \n\n"
										+ "Android Device and a database service designated by Your Provider and/or transmitted or \n\n"
										+ "disclosed to or accessed by Licensor. Without limiting the foregoing, you acknowledge that: \n\n"
										+ "(a) information regarding the hardware model and the Android version of the Android \n\n"
										+ "Device on which you are running the Application may be collected, transmitted to and \n\n"
										+ "stored on a database server designated by Your Provider, may be transmitted to Licensor \n\n"
										+ "and may be used to make changes, updates or improvements to or optimize the \n\n"
										+ "performance of the Application or to otherwise inform future development; and (b) audit \n\n"
										+ "logs reflecting your logins, logouts and the activities you have accessed through your use of \n\n"
										+ "the Application may be generated in connection with your use of the Application may be \n\n"
										+ "collected, transmitted and stored on a database server designated by Your Provider. Your \n\n"
										+ "User Data may also be made available to Licensor for troubleshooting. BY CLICKING THE \n\n"
										+ "“ACCEPT” BUTTON, YOU EXPRESSLY CONSENT TO THE FOREGOING COLLECTION, \n\n"
										+ "STORAGE, PROCESSING, MAINTENANCE, UPLOADING, SYNCING, TRANSMITTING, \n\n"
										+ "SHARING, OR DISCLOSURE OF USER DATA. By continuing to use the Application, you \n\n"
										+ "indicate your continued consent to such collection, storage, processing maintenance, \n\n"
										+ "uploading, syncing, transmitting, sharing, or disclosure of User Data as well as collection, \n\n"
										+ "storage, transmission and use of data of the type and in the manner described in the \n\n"
										+ "Licensor’s Privacy Policy\n\n"
										+ "3. PURPOSE.\u00a0This Application is provided to educate you on health care and medical issues \n\n"
										+ "that may affect your daily lives. The Application allows you to view health-related \n\n"
										+ "information and arrange for clinical services and access additional services through Your \n\n"
										+ "Provider. This Application does not constitute the practice of any medical, nursing or other \n\n"
										+ "professional health care advice, diagnosis or treatment.\n\n"
										+ "4. THIS APPLICATION DOES NOT PROVIDE MEDICAL ADVICE.\u00a0The contents of the \n\n"
										+ "Application, such as text, graphics, images, data, graphs, audio, videos, computer programs \n\n"
										+ "and other material and information (collectively the \"Content\"), are for informational \n\n"
										+ "purposes only. THE CONTENT PROVIDED IN THIS APPLICATION IS NOT A SUBSTITUTE FOR \n\n"
										+ "THE ADVICE OF YOUR PROFESSIONAL PHYSICIAN OR OTHER QUALIFIED HEALTH CARE \n\n"
										+ "PROFESSIONAL. ALWAYS SEEK THE ADVICE OF YOUR PHYSICIAN OR OTHER QUALIFIED \n\n"
										+ "HEALTH CARE PROFESSIONAL WITH ANY QUESTIONS YOU MAY HAVE REGARDING A \n\n"
										+ "MEDICAL SYMPTOM OR A MEDICAL CONDITION. NEVER DISREGARD PROFESSIONAL \n\n"
										+ "MEDICAL ADVICE OR DELAY IN SEEKING IT BECAUSE OF SOMETHING YOU HAVE READ OR \n\n"
										+ "SEEN IN THIS APPLICATION. IF YOU THINK YOU HAVE A MEDICAL OR PSYCHIATRIC \n\n"
										+ "EMERGENCY, CALL 911 OR GO TO THE NEAREST HOSPITAL.\n\n"
										+ "5. CHANGES AND UPDATES.\u00a0LICENSOR may revise the information in this Application, or \n\n"
										+ "otherwise change or update the Application including these Terms and Conditions, without \n\n"
										+ "notice to you. Licensor may also make improvements and/or changes in services and \n\n"
										+ "functionalities or add new features at any time without notice. We encourage you to \n\n"
										+ "periodically read these Terms and Conditions to see if there have been any changes to our \n\n"
										+ "policies that may affect you. Your continued use of this Application will signify your \n\n"
										+ "continued agreement to these Terms and Conditions as they may be revised.\n\n"
										+ "6. SECURITY AND CONFIDENTIALITY.\u00a0We afford the same degree of confidentiality to \n\n"
										+ "medical information stored on the Application as is given to health information stored by \n\n"
										+ "Licensor in any other medium. Licensor is committed to protecting the confidentiality of \n\n"
										+ "your health information. We limit our employees’ access and ability to enter or view health \n\n"
										+ "information based upon their role in your care. We have taken steps to make all health \n\n"
										+ "information we receive as secure as possible against unauthorized access, use, or \n\n"
										+ "disclosure.\u00a0\n\n"
										+ "DISCLAIMER.\u00a0YOU EXPRESSLY ACKNOWLEDGE AND AGREE THAT USE OF THE \n\n"
										+ "APPLICATION AND YOUR RELIANCE ON THE OPERATION, OUTPUT OR RESULTS OF THE \n\n"
										+ "APPLICATION IS AT YOUR SOLE RISK AND THAT THE ENTIRE RISK AS TO SATIFACTORY \n\n"
										+ "QUALITY, PERFORMANCE, ACCURACY AND EFFORT IS WITH YOU. TO THE MAXIMUM \n\n"
										+ "EXTENT PERMITTED BY APPLICABLE LAW, THE APPLICATION AND ANY SERVICES \n\n"
										+ "PERFORMED OR PROVIDED BY THE APPLICATION (THE “APPLICATION SERVICES”) ARE \n\n"
										+ "PORVIDED “AS IS” AND “AS “AVAILABLE”, WITH ALL FAULTS AND WITHOUT WARRANTY \n\n"
										+ "OF ANY KIND, AND LICENSOR HEREBY DISCLAIMS ALL WARRANTIES AND CONDITIONS \n\n"
										+ "WITH REPSECT TO THE APPLICATION AND ANY APPLICATION SERVICES, EITHER \n\n"
										+ "EXPRESS, IMPLIED OR STAUTTORY, INCLUDING BUT NOT LIMITED TO, THE IMPIED \n\n"
										+ "WARRANTIES AND/OR CONDITIONS OF MERCHANTABILITY, OF SATISFACTORY QUALITY, \n\n"
										+ "OF FITNESS FOR A PARTICULAR PURPOSE, OR ACCURACY, OF QUIET ENJOYMENT, AND \n\n"
										+ "NON-INFRINGEMENT OF THIRD PARTY RIGHTS. LICENSOR DOES NOT WARRANT AGAINST \n\n"
										+ "INTERFERENCE WITH YOUR ENJOYMENT OF THE APPLICATION, THAT THE FUNCTIONS \n\n"
										+ "CONTAINED IN, OR APPLICATION SERVICES PERFORMED OR PROVIDED BY, THE \n\n"
										+ "APPLICATION WILL MEET YOUR REQUIREMENTS, THAT THE OPERATION OF THE \n\n"
										+ "APPLICATION OR APPLICATION SERVICES WILL BE UNINTERRUPTED OR ERROR-FREE, OR \n\n"
										+ "THAT DEFECTS IN THE APPLICATION OR APPLICATION SERVICES WILL BE CORRECTED. \n\n"
										+ "NO ORAL OR WRITTEN INFORMATION OR ADVICE GIVEN BY LICENSOR , ITS AUTHORIZED \n\n"
										+ "REPRESENTATIVE, OR YOUR PROVIDER SHALL CREATE A WARRANTY. SHOULD THE \n\n"
										+ "APPLICATION OR APPLICATION SERVICES PROVE DEFECTIVE, YOU ASSUME THE ENTIRE \n\n"
										+ "COST OF ALL NECESSARY SERVICING, REPAIR, OR CORRECTION. SOME JURISCTIIONS DO \n\n"
										+ "NOT ALLOW THE EXCLUSION OF IMPLIED WARRANTIES OR LIMITATIONS ON \n\n"
										+ "APPLICABLE STATUTORY RIGHTS OF A CONSUMER, SO THE ABOVE EXCLUSION AND \n\n"
										+ "LIMITATIONS MAY NOT APPLY TO YOU.\u00a0\n\n"
										+ "7. LIMITATION ON LIABILITY.\u00a0LICENSOR, ITS AFFILIATES, AND SUPPLIERS ARE NEITHER \n\n"
										+ "RESPONSIBLE NOR LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, CONSEQUENTIAL, \n\n"
										+ "SPECIAL, EXEMPLARY, PUNITIVE, OR OTHER DAMAGES (INCLUDING, WITHOUT \n\n"
										+ "LIMITATION, THOSE RESULTING FROM LOST PROFITS, LOST DATA, OR BUSINESS \n\n"
										+ "INTERRUPTION) ARISING OUT OF OR RELATING IN ANY WAY TO THE APPLICATION, SITE-\n\n"
										+ "RELATED SERVICES AND PRODUCTS, CONTENT OR INFORMATION CONTAINED WITHIN \n\n"
										+ "THE APPLICATION, AND/OR ANY THIRD PARTY WEB SITE, WHETHER BASED ON \n\n"
										+ "WARRANTY, CONTRACT, TORT, OR ANY OTHER LEGAL THEORY AND WHETHER OR NOT \n\n"
										+ "ADVISED OF THE POSSIBILITY OF SUCH DAMAGES. YOUR SOLE REMEDY FOR \n\n"
										+ "DISSATISFACTION WITH THIS APPLICATION, APPLICATION SERVICES, AND/OR THIRD \n\n"
										+ "PARTY WEB SITES IS TO STOP USING THE APPLICATION AND/OR THOSE SERVICES. THESE \n\n"
										+ "TERMS AND CONDITIONS ARE GOVERNED BY CALIFORNIA LAW WITHOUT REGARD TO \n\n"
										+ "ITS PRINCIPLES OF CONFLICTS OF LAW. IF ANY VERSION OF THE UNIFORM COMPUTER \n\n"
										+ "INFORMATION TRANSACTIONS ACT (UCITA) IS ENACTED AS PART OF THE LAW OF \n\n"
										+ "CALIFORNIA, THAT STATUTE SHALL NOT GOVERN ANY ASPECT OF THESE TERMS AND \n\n"
										+ "CONDITIONS.\n\n"
										+ "8. PROHIBITED ACTIVITY.\u00a0You agree that you will not upload or transmit any \n\n"
										+ "communications or content of any type (including secure messaging) that infringe upon, \n\n"
										+ "misappropriate or violate any rights of any party. In consideration of being allowed to use \n\n"
										+ "the Application, you agree that the following actions shall constitute a material breach of \n\n"
										+ "these Terms and Conditions: (a) signing on as or pretending to be another person; (b) using \n\n"
										+ "secure messaging for any purpose in violation of local, state, national, international laws or \n\n"
										+ "posted Licensor policies; (c) transmitting material that infringes or violates the intellectual \n\n"
										+ "property rights of others or the privacy or publicity rights of others; (d) transmitting \n\n"
										+ "material that is unlawful, obscene, defamatory, predatory of minors, threatening, \n\n"
										+ "harassing, abusive, slanderous, or hateful to any person (including Licensor personnel) or \n\n"
										+ "entity as determined by Licensor in its sole discretion; (e) using interactive services in a \n\n"
										+ "way that is intended to harm, or a reasonable person would understand would likely result \n\n"
										+ "in harm, to the user or others; (f) collecting information about others, including e-mail \n\n"
										+ "addresses; (g) intentionally distributing viruses or other harmful computer code; and (i) \n\n"
										+ "Licensor expressly reserves the right, in its sole discretion, to terminate a User's access to \n\n"
										+ "the Application due to any act delineated above, or any act that would constitute a violation \n\n"
										+ "of these Terms and Conditions.\n\n"
										+ "9. TERMINATION.\u00a0These Terms and Conditions are effective until terminated by you or \n\n"
										+ "Licensor. Your rights under these Terms and Conditions will terminate automatically \n\n"
										+ "without notice from Licensor if you fail to comply with any of these Terms and Conditions. \n\n"
										+ "Upon termination, you shall cease all use of the Application, and destroy all copies, full or \n\n"
										+ "partial, of the Application.\n\n"
										+ "10. COPYRIGHTS.\u00a0Except as otherwise indicated, all content on the Application, including \n\n"
										+ "text, graphics, logos, button icons, photos, images, forms, audio, video, questionnaires, and \n\n"
										+ "software, is the property of Licensor or its licensors and is protected by United States and \n\n"
										+ "international copyright laws. Licensor allows you to view or download a single copy of the \n\n"
										+ "material on the Application solely for your personal, noncommercial use. The compilation \n\n"
										+ "of all content on the Application is the exclusive property of Licensor or its licensors and is \n\n"
										+ "protected by United States and international copyright laws. Unless specifically authorized \n\n"
										+ "in writing by Licensor, any use of these materials, or of any materials contributed to the \n\n"
										+ "Application by entities other than Licensor, on any other Web site or networked computer \n\n"
										+ "environment for any purpose is prohibited.")
				.setIcon(R.drawable.notification_large_icon)
				.setTitle("Terms & Conditions")
				.setPositiveButton("Accpet",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Connectivity is checked at accept time; with no connected
								// network the task is not created and the user stays on the form.
								if (isConnectingToInternet()) {
									// A new task is built for each attempt because an AsyncTask
									// instance can be executed only once.
									mRegisterUserTask = new RegisterUserAsyncTask();
									mRegisterUserTask.execute();

								} else {
									Toast.makeText(OneTimeLoginActivity.this, "Please connect your device to network and please try again." ,Toast.LENGTH_SHORT).show();
								}
								// Runs in both branches, so the dialog closes even when the
								// network check fails; tapping Submit or Skip again reopens it.
								dialog.dismiss();
							}
						}).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// A new dialog is created on every call to registerUser.
		builder.create().show();
	}

	/**
	 * Setting up action bar with Back Navigation
	 */
	private void setActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		mActionBar
				.setHomeAsUpIndicator(R.drawable.backbutton);
		mActionBar.setTitle("One Time SignUp");
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.header_bg));
		// Hides the app icon so only the back indicator and title show.
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);

	}


	/**
	 * Navigate to Category activity
	 */
	private void goToCategoryActivity() {
		Intent intent = new Intent(getApplicationContext(),
				CategoryListActivity.class);
		startActivity(intent);
		// finish removes this form from the back stack, so going back from the category list does
		// not return here.
		finish();
	}

	/**
	 * Reuses the held dialog when there is one and builds it first otherwise, so callers need not
	 * check whether it exists.
	 */
	private void showProgressDialog() {
		/**
		 * Showing progress dialog which is updated in the center of screen.
		 */
		if (mLoadingDialog == null) {
			initProgressDialog();
		}
		mLoadingDialog.show();
	}

	/**
	 * Initializing progress dialog with message and progress style
	 */
	private void initProgressDialog() {
		// Bound to this activity's window, which is why onDestroy closes it before calling
		// super.onDestroy.
		mLoadingDialog = new ProgressDialog(this);
		mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mLoadingDialog.setMessage("Please Wait ...");
		// Together with the key listener below, this stops the user from closing the spinner; only
		// handleLoadingMessage closes it.
		mLoadingDialog.setCancelable(false);

		mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes Back and Search so neither reaches the dialog; all other
				// keys fall through.
				if (keyCode == KeyEvent.KEYCODE_BACK
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else
					return false;
			}
		});

	}

	/**
	 * Posts to the handler instead of closing the dialog directly, so dismissal runs on the main
	 * thread on a later loop pass; the what value 0 is never read.
	 */
	private void hideProgressDialog() {
		/**
		 * Hiding progress dialog by sending empty message to loading dialog
		 * handler
		 */
		mLoadingDialogHandler.sendEmptyMessage(0);
	}

	/**
	 * Called by the handler with a message and by onDestroy with null; msg is not read, so both
	 * calls behave the same.
	 */
	private void handleLoadingMessage(Message msg) {
		if (mLoadingDialog != null) {
			// A dialog that exists but is not showing is kept in the field and reused by
			// showProgressDialog.
			if (mLoadingDialog.isShowing()) {
				// An IllegalArgumentException from any of the three calls skips the ones after it
				// but is caught, so the field is still cleared below.
				try {
					mLoadingDialog.hide();
					mLoadingDialog.cancel();
					mLoadingDialog.dismiss();
				} catch (IllegalArgumentException e) {
					e.getLocalizedMessage();
				}
				// Clearing the field makes showProgressDialog build a new dialog for the next
				// attempt.
				mLoadingDialog = null;
			}
		}
	}

	/**
	 * Async task to register user in server
	 */

	private class RegisterUserAsyncTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Starts empty, so if registerUser throws, onPostExecute sees an empty map. The loading
		 * dialog closes and the user stays on the form with a toast.
		 */
		HashMap<String, String> signUpMap = new HashMap<String, String>();

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground starts, so the spinner is up before
			// the SDK call begins.
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Runs off the main thread and reads the fields filled in by the Submit or Skip
				// handlers. The terms dialog sits between those handlers and this call, so the
				// values are already set. On a PiluException signUpMap keeps its previous, empty
				// value.
				signUpMap = mPiluSDK.registerUser(mUserName, mGender, mAge,
						mEmailId, mLocation, mMobileNumber);
			} catch (PiluException e) {
				e.printStackTrace();
			}
			// The Boolean result is true on every path; onPostExecute decides success from
			// signUpMap instead.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean isUserSuccessfullyRegistered) {
			super.onPostExecute(isUserSuccessfullyRegistered);
			// Hiding is queued through the handler, so the spinner closes on a later loop pass,
			// after the navigation or toast below has been requested.
			hideProgressDialog();
			
			// A null or empty map means the call gave no result, which the last branch tells.
			if (signUpMap != null && !signUpMap.isEmpty()) {
				/**
				 * Success codes are "201" and "304"
				 */
				if (signUpMap.get("status").equalsIgnoreCase("201")
						|| signUpMap.get("status").equalsIgnoreCase("304")) {
					// The status comparison ignores case. Example: a map whose "status" is "304"
					// reaches this line, and the form is replaced by the category list.
					goToCategoryActivity();
				} else if (signUpMap.get("status").equalsIgnoreCase("400")) {
					/**
					 * Bad Request is "400"
					 */

					Toast.makeText(
							OneTimeLoginActivity.this,
							" Unable to Register User. Please try again later. ",
							Toast.LENGTH_LONG).show();

				} else {
					/**
					 * Else case is to handle default failure cases
					 */
					Toast.makeText(
							OneTimeLoginActivity.this,
							" Unable to Register User. Please try again later. ",
							Toast.LENGTH_LONG).show();
				}
			} else {
				// Uses the same text as the status branches above, so the user sees one message
				// whether the SDK threw or returned a rejected status.
				Toast.makeText(OneTimeLoginActivity.this,
						" Unable to Register User. Please try again later. ",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Hides the loading dialog while the activity is still alive
	 */
	static class LoadingDialogHandler extends Handler {
		/**
		 * A weak reference lets a queued message avoid keeping a destroyed activity reachable;
		 * once the activity is collected, the message is dropped.
		 */
		private final WeakReference<OneTimeLoginActivity> mActivity;

		LoadingDialogHandler(OneTimeLoginActivity activity) {
			mActivity = new WeakReference<OneTimeLoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			OneTimeLoginActivity activity = mActivity.get();
			if (activity != null) {
				// A static nested class may call the outer class's private method because it is a
				// member of that class.
				activity.handleLoadingMessage(msg);
			}
		}
	}

	/**
	 * Is network available
	 * 
	 * @return true if any network is connected
	 */
	private boolean isConnectingToInternet() {
		// The loop below returns true on the first network in CONNECTED state. Example: a
		// connected mobile network passes even when Wi-Fi is off.
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			// With a null array or no connected entry, control falls through to false.
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}

		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so neither
		// navigation nor a toast follows. Passing true allows the worker thread to be interrupted.
		if(mRegisterUserTask != null ){
			mRegisterUserTask.cancel(true);
		}
		
		// Closes the dialog at once, before the window goes, instead of queuing it through the
		// handler.
		handleLoadingMessage(null);
		// Runs last, after the task and dialog have been dealt with.
		super.onDestroy();
	}
}
