/*
 * Opens Android date picker dialogs that read the current text of an EditText and write the chosen
 * date, month, week or year back into it. When FC.je accepts the field's text, each method parses
 * it with its own SimpleDateFormat pattern; otherwise it starts from today. It then builds a
 * DatePickerDialog at that position, and on selection sets the formatted text and calls the
 * optional OnSelectListener with the same string and the EditText. date and week replace the
 * dialog buttons with choose, clear and back, while month and year use a spinner theme and hide
 * the spinners they do not need.
 */
package com.hj.commonlib.HJ;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.hj.commonlib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateBox {
    /**
     * Receives the text just written to the field, or "" when date clears it, together with the
     * EditText.
     */
    public interface OnSelectListener{
        void onSelect(String date,View view);
    }

    /**
     * editText must not be null, since its context and text are read first.
     */
    public static void date(final EditText editText, final OnSelectListener onSelectListener) {
        final Context context=editText.getContext();
        String d=editText.getText().toString();
        int year;
        int month;
        int day;
        if(FC.je(d)){
            // Today's values are filled in first, so a failed parse still opens the picker on
            // today.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            Calendar now = Calendar.getInstance();
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH);
            day = now.get(Calendar.DAY_OF_MONTH);
            try {
                Calendar dateTime = FC.toCalendar(sdf.parse(d));
                year = dateTime.get(Calendar.YEAR);
                month = dateTime.get(Calendar.MONTH);
                day = dateTime.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else{//aktuální datum
            Calendar czech = Calendar.getInstance();
            day = czech.get(Calendar.DAY_OF_MONTH);
            month = czech.get(Calendar.MONTH);
            year = czech.get(Calendar.YEAR);
        }
        final DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Calendar months are zero-based, hence +1. Nothing is zero-padded, so day 5 in
                // month index 2 gives "5." then "3." then the year, which the dd.MM.yyyy parse
                // still reads on the next opening.
                String date=day + "." + (month+1) + "." + year + "";
                if(editText!=null) {
                    editText.setText(date);
                    if(onSelectListener!=null) {
                        onSelectListener.onSelect(date, editText);
                    }
                }
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(context, callBack, year, month, day);
        DatePicker datePicker = dialog.getDatePicker();
        // One listener serves all three buttons set below. Because setButton replaces the dialog's
        // own buttons, the date reaches callBack only through this listener; the negative button
        // just closes the dialog.
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(i== DialogInterface. BUTTON_POSITIVE){
                    // clearFocus commits a value still being typed into the picker before it is
                    // read.
                    datePicker.clearFocus();
                    callBack.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
                else if (i== DialogInterface. BUTTON_NEUTRAL){
                    // Clearing empties the field and reports "" to the listener.
                    datePicker.clearFocus();
                    if(editText!=null) {
                        editText.setText("");
                        if(onSelectListener!=null) {
                            onSelectListener.onSelect("", editText);
                        }
                    }
                }
            }
        };

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.vybrat), okListener);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.vymazat), okListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.zpet), okListener);
        dialog.show();

    }

    public static void date(final EditText editText) {
        date(editText, null);
    }

    /**
     * Month picker for "MM/yyyy" text; the whole body sits in a catch that only prints, so a
     * failure leaves the field unchanged.
     */
    public static void month(final EditText editText, final OnSelectListener onSelectListener) {
        try {
            final Context context = editText.getContext();
            String d = editText.getText().toString();
            int year;
            int month;
            // The day is fixed at 1 because only month and year matter; after a parse failure
            // month, year and day are all 0.
            int day = 1;
            if (FC.je(d)) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
                month = 0;
                year = 0;
                try {
                    Calendar dateTime = FC.toCalendar(sdf.parse(d));
                    year = dateTime.get(Calendar.YEAR);
                    month = dateTime.get(Calendar.MONTH);
                } catch (ParseException e) {
                    e.printStackTrace();
                    day = 0;
                }
            } else {//aktuální datum
                Calendar czech = Calendar.getInstance();
                month = czech.get(Calendar.MONTH);
                year = czech.get(Calendar.YEAR);
            }
            // THEME_HOLO_LIGHT shows spinners, which is what lets onCreate hide the day column.
            DatePickerDialog dialog = new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // Month index 0 gives "1/" plus the year, and the unpadded month is still read
                    // back by MM/yyyy.
                    String date = (month + 1) + "/" + year;
                    editText.setText(date);
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(date, editText);
                    }
                }
            }, year, month, day) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    // The day spinner has no public id, so it is looked up by name in the android
                    // package.
                    int dayId = context.getResources().getIdentifier("day", "id", "android");
                    //Hide the day spinner
                    this.getDatePicker().findViewById(dayId).setVisibility(View.GONE);
                }
            };
            dialog.setTitle(context.getString(R.string.vyber_obdobi));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Week picker for "w/yyyy" text: the user picks any day, and the field receives that day's
     * week number and week-based year.
     */
    public static void week(final EditText editText, final OnSelectListener onSelectListener) {
        final Context context=editText.getContext();
        String d=editText.getText().toString();
        int year;
        int month;
        int day;
        if(FC.je(d)){
            // Parsing yields a date in that week, whose year, month and day position the picker; a
            // failed parse leaves all three at 0.
            SimpleDateFormat sdf = new SimpleDateFormat("w/yyyy");
            year = 0;
            month = 0;
            day = 0;
            try {
                Calendar dateTime = FC.toCalendar(sdf.parse(d));
                year = dateTime.get(Calendar.YEAR);
                month = dateTime.get(Calendar.MONTH);
                day = dateTime.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else{//aktuální datum
            Calendar czech = Calendar.getInstance();
            day = czech.get(Calendar.DAY_OF_MONTH);
            month = czech.get(Calendar.MONTH);
            year = czech.get(Calendar.YEAR);
        }
        final DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // In SimpleDateFormat, YYYY is the week year, so a day late in December can come
                // out as week 1 of the following year.
                String datum = FC.getDatumParseFormat(day + "." + (month + 1) + "." + year, "dd.MM.yyyy", "w/YYYY");
                editText.setText(datum);
                if(onSelectListener!=null) {
                    onSelectListener.onSelect(datum, editText);
                }
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(context, callBack, year, month, day);
        DatePicker datePicker = dialog.getDatePicker();
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(i== DialogInterface. BUTTON_POSITIVE){
                    datePicker.clearFocus();
                    callBack.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
                else if (i== DialogInterface. BUTTON_NEUTRAL){
                    // Clearing empties the field but does not call onSelectListener.
                    datePicker.clearFocus();
                    if(editText!=null) {
                        editText.setText("");
                    }
                }
            }
        };

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.vybrat), okListener);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.vymazat), okListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.zpet), okListener);
        dialog.show();
    }

    /**
     * Year picker for "yyyy" text, wrapped in a catch that only prints failures.
     */
    public static void year(final EditText editText, final OnSelectListener onSelectListener) {
        try {
            final Context context = editText.getContext();
            String d = editText.getText().toString();
            int year;
            // Month is passed as 0 and day as 1; after a parse failure year and day are both 0.
            int day = 1;
            if (FC.je(d)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
                try {
                    Calendar dateTime = FC.toCalendar(sdf.parse(d));
                    year = dateTime.get(Calendar.YEAR);
                } catch (ParseException e) {
                    e.printStackTrace();
                    day = 0;
                    year = 0;
                }
            } else {//aktuální datum
                Calendar czech = Calendar.getInstance();
                year = czech.get(Calendar.YEAR);
            }
            DatePickerDialog dialog = new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // Only the year is kept; the month and day reported by the picker are ignored.
                    String date = year + "";
                    editText.setText(date);
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(date, editText);
                    }
                }
            }, year, 0, day) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    int dayId = context.getResources().getIdentifier("day", "id", "android");
                    //Hide the day spinner
                    this.getDatePicker().findViewById(dayId).setVisibility(View.GONE);
                    // Hides the month spinner the same way, leaving only the year column.
                    dayId = context.getResources().getIdentifier("month", "id", "android");
                    //Hide the month spinner
                    this.getDatePicker().findViewById(dayId).setVisibility(View.GONE);
                }
            };
            dialog.setTitle(context.getString(R.string.vyber_obdobi));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
