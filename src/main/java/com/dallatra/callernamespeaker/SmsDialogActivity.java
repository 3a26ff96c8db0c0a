/*
 * Shows a popup for an incoming SMS whose number and body arrive as the intent extras
 * "PhoneNumber" and "MsgBody". After the TextToSpeech engine initialises, the popup reads the
 * message aloud. findThreadId scans the inbox for a row matching that body and address, and the
 * ids it finds drive reply, delete and mark-read. Every way of dismissing the dialog runs
 * onDialogDismissed and finishes the activity. onDestroy shuts the engine down and sets ttsEngine
 * to null, and the delayed speech task checks for that.
 */
package com.dallatra.callernamespeaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dallatra.callernamespeaker.a.AdConfig;
import com.dallatra.callernamespeaker.c.ContactLookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SmsDialogActivity extends Activity {
  
	private ImageView contactPhoto;
	private TextView smsBodyText;
	private TextView contactNameText;
	private TextView contactNumberText;
	private ToggleButton readToggle;

	/**
	 * phoneNumber and messageBody stay null when the intent has no extras.
	 */
	private String phoneNumber;
	private String messageBody;
	/**
	 * Stays "" unless onInit sets it with read-sender on. The read toggle replays it in front of
	 * the body.
	 */
	private String senderLabel = "";
	
	private LinearLayout replyLayout;
	private LinearLayout deleteLayout;
	private LinearLayout quickReplyLayout;

	/**
	 * threadId and smsId are set together by findThreadId and stay null while no inbox row
	 * matches.
	 */
	private String threadId = null ;
	private String smsId = null;
	private TextToSpeech ttsEngine;
	private Dialog dialog;
	/** True while the popup itself turns the read toggle on for the reading it just started. */
	private boolean autoReading;

	/**
	 * With the mark-read setting on, the message found in the inbox is marked read.
	 */
	private void onDialogDismissed() {
		if(SmsPreferences.isMarkRead(this) && smsId != null) {
			ContentValues values = new ContentValues();
			values.put("read", 1);
			getContentResolver().update(Uri.parse("content://sms/" + smsId), values, null, null);
		}
	}

	private void findThreadId(String smsBody, String address) {

		Cursor cursor = null;
		try{
			Uri smsUri = Uri.parse("content://sms/inbox");
			ContentResolver cr = getContentResolver();
			String[] projection= new String[] {"_id","thread_id","address","person","date","body"};
			// With no selection or sort order, every inbox row comes back in the provider's
			// default order and is compared in the loop below. The first row that matches wins.
			cursor= cr.query(smsUri, projection, null, null, null);
			
			if (cursor != null && cursor.moveToFirst()) {
				do {
					long id = cursor.getLong(0);
					long threadId = cursor.getLong(1);
					String srcAddress = cursor.getString(2);
					String srcBody = cursor.getString(5);
					Log.d("Thread Id ",""+threadId);
					// An exception in this loop, for example from a null body or address, is
					// caught below and logged, and the ids keep their earlier values.
					if(smsBody.equals(srcBody) && srcAddress.equals(address)) {
						this.threadId = ""+threadId;
						this.smsId = ""+id;
						break;
					}
				} while (cursor.moveToNext());
			}
		} catch(Exception e) {
			Log.d("execption "," getSmsThreadId() "+e.getMessage());
		} finally {
			// The finally block closes the cursor on both the normal path and the exception path.
			if (cursor != null)
				cursor.close();
		}
	}

	private void vibrateIfEnabled() {
		if(SmsPreferences.isVibrateOnSms(this)) {
			Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 1000 ms, once per popup.
			v.vibrate(1000);
		}
	}

	private void openConversation(String body) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		// The lookup in onCreate may have found no row, so it is tried again here before falling
		// back.
		if(threadId == null)
			findThreadId(messageBody,phoneNumber);
		
		if( threadId != null ){
			// Opens that thread with body pre-filled through the "sms_body" extra. The reply
			// button passes "" and a template passes its text.
			intent.setData(Uri.parse("content://mms-sms/conversations/"+ threadId));
			intent.putExtra( "sms_body", body );
			startActivity(intent);
		} else {
			// With no thread id, this opens the messaging app by MIME type instead, and the body
			// is not passed along.
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setType("vnd.android-dir/mms-sms");
			startActivity(intent);
		}
	}

	private void setupListeners() {
		readToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking stops speech. Checking replays sender label and body only when
				// nothing is playing, so a tap during playback does not queue a second copy, and
				// not when the popup checks it for the reading it has just queued.
				if(!isChecked) {
					
					if(ttsEngine != null && ttsEngine.isSpeaking())
						ttsEngine.stop();
					
				} else {
					if(ttsEngine != null && !ttsEngine.isSpeaking() && !autoReading) {
						speak(senderLabel+", "+messageBody);
					}
				}
			}
		});

		// Dismissing the dialog runs its dismiss listener, which marks the message read and
		// finishes the activity.
		replyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {		
				openReplyScreen();
				dialog.dismiss();
			}
		});
		deleteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				// The delete runs only when smsId is known. The dismiss that follows then runs the
				// same mark-read-and-finish listener.
				onDeleteClicked();
				dialog.dismiss();
			}
		});

		// Unlike reply, this leaves the main dialog up. The template click below dismisses it and
		// finishes the activity itself.
		quickReplyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showQuickReplyTemplates();
			}
		});
	}

	private void showQuickReplyTemplates() {
		final Dialog quickDialog = new Dialog(this);
		quickDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		quickDialog.setContentView(R.layout.quick_reply_templates_dialog);

		ListView listView = (ListView) quickDialog.findViewById(R.id.listViewTemplatesDialog);

		List<String> list = new ArrayList<String>();
		// Comes from SmsPreferences, which falls back to the ReplyTemplates defaults on first use.
		String[] templates = SmsPreferences.getQuickTemplates(this);
		for (int i = 0; i < templates.length; i++) {
			list.add(templates[i]);
		}
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,android.R.id.text1,list);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String body = (String) parent.getItemAtPosition(position);
				// The template text becomes the draft body in the conversation that opens.
				openConversation(body);
				quickDialog.dismiss();
				// Dismissing the main dialog triggers its listener, which marks the message read
				// and finishes the activity.
				dialog.dismiss();
				
				SmsDialogActivity.this.finish();
			}
		});
		quickDialog.show();
	}

	private void openReplyScreen() {
		openConversation("");
	}

	private void onDeleteClicked() {
		// Nothing is deleted when no inbox row matched.
		if(smsId != null)
			getContentResolver().delete(Uri.parse("content://sms/" + smsId), null, null);
	}

	private void populateViews() {
		smsBodyText.setText(messageBody);
		contactNumberText.setText(phoneNumber);

		// The result is used with [0] as the contact name and [1] as the photo Bitmap, and either
		// may be null.
		Object[] resources = ContactLookup.getContactNameAndPhoto(SmsDialogActivity.this,phoneNumber);
		contactNameText.setText( resources[0]==null ? "Unknown": (String)resources[0]);
		if(resources[1] != null)
			contactPhoto.setImageBitmap((Bitmap)resources[1]);

	}

	public void speak(String speakText) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
		// QUEUE_ADD appends to anything already playing. The utterance id is what makes the engine
		// report completion, which turns the toggle off.
		ttsEngine.speak(speakText, TextToSpeech.QUEUE_ADD, params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onInit runs after the engine set up in onCreate is ready, and only then is speech
		// configured and scheduled.
		final TextToSpeech.OnInitListener listener = new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					// Completion is reported off the UI thread, so the toggle is updated through
					// runOnUiThread.
					ttsEngine.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener(){
						@Override
						public void onUtteranceCompleted(String utteranceId) {
							Log.d("compleete ---","compleete");
							SmsDialogActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									readToggle.setChecked(false);
								}
							});

						}
					});

					// If US English is missing or unsupported, rate and pitch stay at the engine
					// defaults, but the message is still spoken below.
					int result = ttsEngine.setLanguage(Locale.US);
					// Check support for the language
					if (result == TextToSpeech.LANG_MISSING_DATA
							|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
						Log.e("TTS", "This Language is not supported");
					} else {
						// The saved setting is an index. With the default VoiceSpeed of 2, the
						// rate is AdConfig.speechRates[2].
						ttsEngine.setSpeechRate(AdConfig.speechRates[Settings2.getVoiceSpeed(SmsDialogActivity.this)]);
						ttsEngine.setPitch(AdConfig.pitches[Settings2.getVoicePitch(SmsDialogActivity.this)]);
					}
					Object[] resources = ContactLookup.getContactNameAndPhoto(SmsDialogActivity.this,phoneNumber);
					String textToSpeak = "";
					if(SmsPreferences.isReadSender(SmsDialogActivity.this)) {
						// An unknown sender is read as the output of ContactLookup.spellOut for
						// the number.
						senderLabel = "SMS From "+(resources[0]==null ?ContactLookup.spellOut(phoneNumber):(String)resources[0]);
						textToSpeak += senderLabel;
					}
					if(SmsPreferences.isReadContent(SmsDialogActivity.this)) {
						// With read-sender off and read-content on, the text is ", " followed by
						// the body. With both off, it is "" and nothing is spoken.
						textToSpeak +=", "+messageBody;
					}
					final String msg = textToSpeak;
					// Speech starts 1000 ms after init. The timer thread posts back to the UI
					// thread because readToggle is a view. Blank text, or an engine that onDestroy
					// already shut down, is not spoken, and the toggle stays off.
					Timer		timer = new Timer();
					TimerTask	timerTask = new TimerTask() {
						@Override
						public void run() {
							SmsDialogActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if(ttsEngine != null && msg.trim().length() > 0) {
										speak(msg);
										autoReading = true;
										readToggle.setChecked(true);
										autoReading = false;
									}
								}
							});
							// One reading only, so the timer's thread ends with it.
							timer.cancel();
						}
					};
					// The task runs once, 1000 ms after the timer is scheduled.
					timer.schedule(timerTask, 1000);
				} else {
					Log.e("TTS", "Initilization Failed!");
				}
			}
		};

		// Engine setup is asynchronous, so the views and dialog below are built before onInit can
		// schedule speech.
		ttsEngine = new TextToSpeech(this, listener);

		//Applying Parameters Passed
		Bundle smsDialogParams = getIntent().getExtras();
		if(smsDialogParams != null){
			phoneNumber = smsDialogParams.getString("PhoneNumber");
			messageBody = smsDialogParams.getString("MsgBody");
		}
		
		// The activity's own layout sits behind the popup, which is a separate Dialog built next.
		setContentView(R.layout.activity_sms_dialog);
		
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only the inflated sms_dialog layout visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View incomingSMSView = factory.inflate(R.layout.sms_dialog, null);
		dialog.setContentView(incomingSMSView);		
		// Touches outside do not close the popup. Its buttons or the back key still dismiss it,
		// and that runs the listener below.
		dialog.setCanceledOnTouchOutside(false);

		this.replyLayout  = (LinearLayout) dialog.findViewById(R.id.btnReply);
		this.deleteLayout = (LinearLayout) dialog.findViewById(R.id.btnDelete);
		this.quickReplyLayout = (LinearLayout) dialog.findViewById(R.id.btnQuickReply);
		this.contactPhoto = (ImageView) dialog.findViewById(R.id.contactPhoto);
		this.smsBodyText  = (TextView) dialog.findViewById(R.id.smsBody);
		this.contactNameText = (TextView) dialog.findViewById(R.id.contactName);
		this.contactNumberText = (TextView) dialog.findViewById(R.id.contactNumber);
		this.readToggle = (ToggleButton) dialog.findViewById(R.id.btnReadSMS);
		
		populateViews();

		setupListeners();

		// Every dismissal, whether by button, template or back key, marks the message read if that
		// is enabled and ends the activity.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				onDialogDismissed();
				SmsDialogActivity.this.finish();
			}
			
		});

		dialog.show();
		
		// Done here so that smsId and threadId are set before the reply, delete and dismiss
		// handlers use them.
		findThreadId(messageBody,phoneNumber);
		vibrateIfEnabled();
	}

	@Override
	protected void onDestroy() {
		if(ttsEngine != null) {
			// stop() clears any queued speech before shutdown. Setting ttsEngine to null makes a
			// pending timer task skip speaking.
			ttsEngine.stop();
			ttsEngine.shutdown();
			ttsEngine=null;
		}
		super.onDestroy();
	}
}
