/*
 * Lists appointment categories for a branch and walks the chosen one through up to two dialogs
 * before opening AppointmentFor. A category with a description first shows that text, and OK
 * continues while Back stops. A category with a question then asks for a typed answer and stores
 * it on the category. Categories are fetched in the background using the stored default_practice
 * and the branch_id extra. next passes the category, its answer and branch_id on in the Intent.
 */
package com.fensalia.appointuit.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.SharedConstants;
import com.fensalia.appointuit.adapter.CategoryAdapter;
import com.fensalia.appointuit.model.Category;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;

import java.util.List;

public class AppointmentType extends BaseActionBarActivity {

    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getActionBar().setTitle(R.string.appointment_type_title);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_appointment_type);

        mList = (ListView)findViewById(R.id.lvAppointmentTypes);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final Category category = (Category)adapterView.getAdapter().getItem(i);
                // Both dialog buttons share one listener. Only BUTTON_POSITIVE continues, and Back
                // just closes the dialog.
                if ( category.hasDescription() ) {
                    DialogInterface.OnClickListener listener =  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if ( which == AlertDialog.BUTTON_POSITIVE ) {
                                checkQuestion(category);
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(AppointmentType.this);
                    builder.setTitle(R.string.information);
                    builder.setPositiveButton(getString(R.string.ok), listener);
                    builder.setNegativeButton(getString(R.string.back), listener);
                    builder.setMessage(category.getDescription());
                    builder.show();
                } else {
                    checkQuestion(category);
                }
            }
        });
        list();
    }

    private void checkQuestion(final Category category) {
            if ( category.hasQuestion() ) {
                // A fresh EditText is created per prompt and used as the dialog's content view.
                // Its text is read only when OK is pressed.
                final EditText input = new EditText(this);
                DialogInterface.OnClickListener listener =  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Editable value = input.getText();
                        if ( which == AlertDialog.BUTTON_POSITIVE ) {
                            // The answer is stored on the category before next runs, so getAnswer
                            // returns it when the Intent is built.
                            category.setAnswer(value.toString());
                            next(category);
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(input);
                builder.setTitle(R.string.question);
                builder.setPositiveButton(getString(R.string.ok), listener);
                builder.setNegativeButton(getString(R.string.back), listener);
                builder.setMessage(category.getQuestion());
                builder.show();
            } else {
                next(category);
            }
    }

    private void next(Category category) {
        Intent intent = new Intent(this, AppointmentFor.class);
        intent.putExtra("type", category);
        // The answer is set in this class only through the question dialog. For categories without
        // a question, it is whatever getAnswer returns by itself.
        intent.putExtra("questionResponse", category.getAnswer());
        intent.putExtra("branch_id", getIntent().getStringExtra("branch_id"));
        startActivity(intent);
    }

    private void list() {
        Concurrent.execute(new AsyncExecute<List<Category>>() {

            ProgressDialog dialog;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                dialog = progress(R.string.loading);
            }

            @Override
            public void onException(Exception e) {
                if ( dialog.isShowing() ) {
                    dialog.dismiss();
                }
                Api.handleException(e, AppointmentType.this);

            }

            @Override
            public void onPostExecute(List<Category> categories) {
                if ( dialog.isShowing() ) {
                    dialog.dismiss();
                }
                // A null or empty result leaves the list without an adapter, so the screen stays
                // blank with no message.
                if ( categories != null && categories.size() > 0 ) {
                    mList.setAdapter(new CategoryAdapter(AppointmentType.this, categories));
                }
            }

            @Override
            public List<Category> runInBackground() throws Exception {
                return Api.Methods.categoriesByFacilitatorIdAndBranchId(
                        App.getInstance().getPrefs().getString("default_practice", SharedConstants.API.UNDEF_ID),
                        getIntent().getStringExtra("branch_id")
                );
            }
        }, this);
    }

}
