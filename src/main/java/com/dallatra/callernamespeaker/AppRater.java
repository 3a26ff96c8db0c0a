package com.dallatra.callernamespeaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Barebones implementation of app rater.
 */
public class AppRater {

    /**
     * The store link is built from this class's Java package, not from the context's package.
     * Moving the class changes the link.
     */
    private final static String packageName = AppRater.class.getPackage().getName();

    /**
     * Prompt the user at the rate intervals defined in the code,
     * with "finishOnDismiss" = false.
     * @param context
     */
    public static void showRatePrompt(Context context) {
        checkRatePrompt(context, false);
    }

    /**
     * Construct and show the dialog.
     * @param context
     * @param editor
     * @param finishOnDismiss specifies whether to finish the activity on dismiss
     * */
    public static void buildRateDialog(final Context context, final Editor editor, final boolean finishOnDismiss){
        // Define dialog
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Rate Caller Name Speaker");

        // Linear layout
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.VERTICAL);

        // Rating description
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setText("Glad you're using Caller Name Speaker, " +
                "please take a moment to rate it and help us improve. Thanks for your support!");
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        // "Rate it" button
        Button rateIt = new Button(context);
        rateIt.setLayoutParams(new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT));
        rateIt.setText("Rate Caller Name Speaker");
        rateIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View lv) { 
                // Choosing to rate sets "dontshowagain", so checkRatePrompt never prompts again.
                // With a null editor nothing is saved, and the prompt can return. "Remind me
                // later" saves nothing either.
                if (editor != null) {
            		editor.putBoolean("dontshowagain", true); 
        			// checkRatePrompt has already committed its own edits, so this commit writes
        			// only the new flag.
        			editor.commit();
        		}
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));
                dialog.dismiss();
            }
        });
        ll.addView(rateIt);

        // "Remind me later" button
        Button remindMeLaterButton = new Button(context);
        remindMeLaterButton.setLayoutParams(new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT));
        remindMeLaterButton.setText("Remind me later");
        remindMeLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(remindMeLaterButton);

        // Show dialog
        dialog.setContentView(ll);
        
        // context must be an Activity when finishOnDismiss is true, because of the cast below.
        if(finishOnDismiss){
        	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        		@Override
        		public void onDismiss(DialogInterface dialogInterface) {            		
        			((Activity) context).finish();
        		}
        	});
        }
        
        dialog.show();   
    }

    /**
     * Tracks user behaviour to determine when to prompt the user for rating
     * the app.
     * @param context
     * @param finishOnDismiss specifies whether to finish the activity on dismiss
     */
    public static void checkRatePrompt(Context context, boolean finishOnDismiss){

        // General configuration
        final long daysUntilPrompt = 0;        //Min number of days
        // daysUntilPrompt is 0, so the time test always passes once the first-launch date exists.
        // First call: count 1, no dialog. Second call: count 2, dialog, and again on every later
        // call until rated.
        final long launchesUntilPrompt = 2;     //Min number of launches

        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // Manage the dont show again property.
        if (prefs.getBoolean("dontshowagain", false)) {
        	// When no dialog is shown, the activity is finished right away, so a caller passing
        	// true always ends up finished.
        	if(finishOnDismiss){
        		((Activity) context).finish();
        	}
            return; 
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means "not set yet". The first call records the current time.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Check rate criteria
        if (launch_count >= launchesUntilPrompt) {
            // One day is 24*60*60*1000 = 86,400,000 ms. The product stays long because
            // daysUntilPrompt is long.
            if (System.currentTimeMillis() >= date_firstLaunch + 
                    (daysUntilPrompt * 24 * 60 * 60 * 1000)) {
                buildRateDialog(context, editor, finishOnDismiss);
            }
        } else {
        	if(finishOnDismiss){
        		((Activity) context).finish();
        	}
        }
        // The incremented count is saved whether or not the dialog was shown.
        editor.commit();
    }        
}
