/*
 * Binds each profile custom question to one item_custom_question row and shows only the input that
 * its lowercased type calls for. Every answer change is reported through the listener, with the
 * field and its adapter position at that moment. Rows are recycled, so onBindViewHolder detaches
 * the row's old listeners before restoring the checked state, spinner selection or text, then
 * reattaches them, so a bind does not report its own changes. For free text, the holder's watcher
 * also writes the answer into the field; radio, list and date answers are left to the listener.
 */
package com.lanletia.profile;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;
import com.lanletia.models.ProfileSettingsField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The profile's custom questions. The field's type picks the input: "radio" a yes / no choice,
 * "list" its options, "date" a calendar, any other type (e.g. "text", "URL") a text field.
 */
public class CustomQuestionAdapter extends RecyclerView.Adapter<CustomQuestionAdapter.Holder> {

    /**
     * Each callback gets the field and the position read at the moment of the event, so it stays
     * correct after rows move.
     */
    public interface OnCustomQuestionAdapterListener {
        void onRadioAction(ProfileSettingsField field, int pos, boolean isYes);

        void inputFieldAction(ProfileSettingsField field, int pos, String editTextInput);

        void listAction(ProfileSettingsField field, int pos, String listValue);

        void onShowCalendar(ProfileSettingsField field, int pos, String listValue);
    }

    /**
     * Held, not copied; whoever changes this list must notify the adapter.
     */
    private final List<ProfileSettingsField> fields;
    private final OnCustomQuestionAdapterListener listener;

    public CustomQuestionAdapter(List<ProfileSettingsField> fields, OnCustomQuestionAdapterListener listener) {
        this.fields = fields;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_question, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        ProfileSettingsField field = fields.get(position);
        // A null type becomes "", which falls to the default text input; Locale.ROOT makes "Radio"
        // or "RADIO" match "radio" whatever the device language.
        String type = field.getType() == null ? "" : field.getType().toLowerCase(Locale.ROOT);
        String answer = field.getAnswer();
        // Marked required only when the value is exactly "true"; for example a required "Website"
        // shows as "Website *".
        h.tvQuestion.setText("true".equals(field.getRequired()) ? field.getName() + " *" : field.getName());
        // The watcher must come off before any setText below, or rebinding a recycled row would
        // write this row's text into the field the watcher last held.
        h.etAnswer.removeTextChangedListener(h.watcher);
        // The text box stays visible for "date" and for every text-like type.
        h.etAnswer.setVisibility(type.equals("radio") || type.equals("list") ? View.GONE : View.VISIBLE);
        h.rgYesNo.setVisibility(type.equals("radio") ? View.VISIBLE : View.GONE);
        h.spOptions.setVisibility(type.equals("list") ? View.VISIBLE : View.GONE);
        switch (type) {
            case "radio":
                // Clearing the listener first keeps the setChecked calls from reporting the stored
                // answer back as a new choice.
                h.rgYesNo.setOnCheckedChangeListener(null);
                // Matching is case-sensitive, so an answer other than exactly "Yes" or "No" leaves
                // both buttons unchecked.
                h.rbYes.setChecked("Yes".equals(answer));
                h.rbNo.setChecked("No".equals(answer));
                // A check on rb_yes sends isYes true; a check on any other button sends false.
                h.rgYesNo.setOnCheckedChangeListener((group, id) ->
                        listener.onRadioAction(field, h.getAdapterPosition(), id == R.id.rb_yes));
                break;
            case "list":
                List<String> options = new ArrayList<>();
                // A blank first entry stands for "no answer", so real options start at index 1.
                options.add("");
                if (field.getOptions() != null) options.addAll(field.getOptions());
                h.spOptions.setOnItemSelectedListener(null);
                h.spOptions.setAdapter(new ArrayAdapter<>(h.itemView.getContext(), android.R.layout.simple_spinner_dropdown_item, options));
                // An answer that is null or not among the options gives indexOf -1, which max
                // turns into 0, the blank entry; with options [Red, Blue] and answer "Blue", the
                // list is ["", Red, Blue] and index 2 is selected. The false skips the animation.
                h.spOptions.setSelection(Math.max(0, options.indexOf(answer)), false);
                h.spOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                        // Choosing the blank entry reports nothing, so an answer cannot be cleared
                        // through the spinner.
                        if (i > 0) listener.listAction(field, h.getAdapterPosition(), options.get(i));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                break;
            case "date":
                h.etAnswer.setText(answer);
                // With focus off, a tap reaches the click listener and opens the calendar instead
                // of the keyboard.
                h.etAnswer.setFocusable(false);
                // The answer is read when tapped, not when bound, so a date stored since then is
                // passed on.
                h.etAnswer.setOnClickListener(v -> listener.onShowCalendar(field, h.getAdapterPosition(), field.getAnswer()));
                break;
            default:
                h.etAnswer.setText(answer);
                // Turns focus back on, which a date row may have switched off on this recycled
                // view.
                h.etAnswer.setFocusableInTouchMode(true);
                h.etAnswer.setOnClickListener(null);
                // The watcher is pointed at this field only after setText, and attached after
                // that, so the bind's own text is not taken as an edit.
                h.watcher.field = field;
                h.etAnswer.addTextChangedListener(h.watcher);
        }
        // The flag is reset here, so focus is cleared on this one bind only.
        if (field.isRemoveFocus()) {
            h.etAnswer.clearFocus();
            field.setRemoveFocus(false);
        }
    }

    @Override
    public int getItemCount() {
        return fields.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView tvQuestion;
        final EditText etAnswer;
        final RadioGroup rgYesNo;
        final RadioButton rbYes, rbNo;
        final Spinner spOptions;
        /**
         * One watcher per holder, retargeted on each bind, so removeTextChangedListener always
         * finds the one that was added.
         */
        final AnswerWatcher watcher = new AnswerWatcher();

        Holder(View v) {
            super(v);
            tvQuestion = v.findViewById(R.id.tv_question);
            etAnswer = v.findViewById(R.id.et_answer);
            rgYesNo = v.findViewById(R.id.rg_yes_no);
            rbYes = v.findViewById(R.id.rb_yes);
            rbNo = v.findViewById(R.id.rb_no);
            spOptions = v.findViewById(R.id.sp_options);
        }

        class AnswerWatcher implements TextWatcher {
            ProfileSettingsField field;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field is updated before the listener runs, so the listener and later binds
                // see the new text.
                field.setAnswer(s.toString());
                listener.inputFieldAction(field, getAdapterPosition(), s.toString());
            }
        }
    }
}
