/*
 * Shows the stored quick-reply templates and edits them through one dialog that either adds an
 * entry or changes or deletes an existing one. The templates list is the working copy: dialog
 * clicks change it, and every dismissal of the dialog writes the whole list back to
 * SmsPreferences. It then rebuilds the list and the adapter from what was stored.
 */
package com.dallatra.callernamespeaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class QuickTemplateActivity extends Activity {

    private ImageView addTemplateButton;
    private ListView templateList;

    /**
     * Replaced, not cleared, on each dialog dismissal. Each adapter keeps the instance it was
     * built with.
     */
    private ArrayList<String> templates = new ArrayList<String>();

    /**
     * Appends to templates, so it expects an empty list. onDismiss replaces the list before
     * calling it again; otherwise each entry would appear twice.
     */
    private void loadTemplates(){
        String[] preload = SmsPreferences.getQuickTemplates(this);

        for(int i = 0; i < preload.length; i++){
            templates.add(preload[i]);
        }

        // Changes made in the dialog do not notify this adapter. The list on screen updates when a
        // new adapter is set after the dialog closes.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, templates){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView tv = (TextView) view.findViewById(android.R.id.text1);

                // White text for each ListView item
                tv.setTextColor(Color.WHITE);
                // Return the view
                return view;
            }
        };
        templateList.setAdapter(adapter);
    }

    /**
     * A null text opens the dialog in add mode, and position is unused. A non-null text edits the
     * entry at position.
     */
    private void showTemplateDialog(final String text, final int position){
        final Dialog templateDialog = new Dialog(QuickTemplateActivity.this);
        templateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        templateDialog.setContentView(R.layout.add_templates_dialog);

        final EditText editText = (EditText)templateDialog.findViewById(R.id.editFieldAddTemplates);
        Button btnAddTemplates = (Button)templateDialog.findViewById(R.id.btnAddTemplates);
        Button btnCloseTemplates = (Button)templateDialog.findViewById(R.id.btnCloseTemplates);

        if(text != null){
            editText.setText(text);
            btnAddTemplates.setText("Update");
            btnCloseTemplates.setText("Delete");
        }

        btnAddTemplates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input keeps the dialog open and shows a toast. Text made only of spaces is
                // accepted.
                if(editText.getText().toString().equals("")){
                    Toast.makeText(QuickTemplateActivity.this, "Please Enter Some Text..", Toast.LENGTH_SHORT).show();
                }else{
                    if(text == null)
                        templates.add(editText.getText().toString());
                    else {
                        // Removing and then inserting at the same index keeps the order: editing
                        // position 1 of [a, b, c] to x gives [a, x, c].
                        templates.remove(position);
                        templates.add(position, editText.getText().toString());
                    }
                    templateDialog.dismiss();
                }
            }
        });

        btnCloseTemplates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In add mode this button only closes the dialog. In edit mode it deletes the
                // entry at position.
                if(text == null){
                    templateDialog.dismiss();
                }else{
                    templates.remove(position);
                    templateDialog.dismiss();
                }

            }
        });

        // Runs for every way the dialog closes, including a cancel, so the stored list is
        // rewritten even when nothing changed.
        templateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                String[] toSave = new String[templates.size()];
                for(int j = 0; j < toSave.length; j++){
                    toSave[j] = templates.get(j);
                }

                SmsPreferences.setQuickTemplates(QuickTemplateActivity.this, toSave);
                templates = new ArrayList<String>();
                loadTemplates();
            }
        });

        templateDialog.show();
    }

    private void setupListeners(){
        addTemplateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openAddTemplateDialog();
            }
        });

        templateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item's own string becomes the dialog's starting text, which also switches
                // the dialog to edit mode.
                String itemValue = (String) parent.getItemAtPosition(position);

                showTemplateDialog(itemValue, position);
            }
        });
    }

    private void openAddTemplateDialog(){
        showTemplateDialog(null, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_template);

        final AdView adView = (AdView)findViewById(R.id.adView);
        adView.setAdListener(new com.google.android.gms.ads.AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());

        addTemplateButton = (ImageView)findViewById(R.id.btnAddTemplates);
        templateList = (ListView)findViewById(R.id.listTemplates);

        loadTemplates();
        setupListeners();
    }
}
