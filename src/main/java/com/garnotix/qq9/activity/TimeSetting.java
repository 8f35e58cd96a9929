/*
 * Lets the user edit one schedule entry kept in the shared int MapConfig.scheduleEntry, whose
 * minute field starts at bit 12 and whose low byte holds the day bits. The hour and minute wheels
 * rewrite the minute field on every change and refresh the time label through formatTime. The
 * option list and the day picker rewrite only the low byte. Nothing reaches the user's slot table
 * until save, which uses bit 0x200 to choose between filling the first empty slot of the first
 * four and overwriting the slot at TimeSchedulingActivity.selectedPosition, and then calls
 * sendSchedule. The static dialog field holds the open dialog; it is dismissed and nulled before a
 * new one is built and when an option, the picker's save or its cancel is tapped.
 */
package com.garnotix.qq9.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.dbutil.BaseTime;
import com.garnotix.qq9.helper.Logger;
import com.garnotix.qq9.helper.screen.ScreenAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one schedule entry: a start time from the hour and minute wheels and a seven-bit day
 * pattern. Both are packed into MapConfig.scheduleEntry and written to the user's time slots on save.
 */
public class TimeSetting extends BaseActivity implements View.OnClickListener {
    /**
     * Each wheel's listener rebuilds timeMinutes from the label the user selects; their item lists
     * are filled in initTimeViews.
     */
    private BaseTime hourWheel;
    private BaseTime minuteWheel;

    /**
     * hourText shows the whole formatted time, not only the hour, and modeText shows the day mode.
     */
    TextView hourText;
    TextView modeText;

    /**
     * Minute of the day, 0 to 1439. It is read back from scheduleEntry after every wheel change, so the
     * two stay in step.
     */
    private int timeMinutes;

    /**
     * dialogView is replaced each time a dialog is inflated; the option rows are set only by
     * showOptionDialog, and the day rows and buttons only by showDayDialog.
     */
    View dialogView;
    RelativeLayout optionRow0, optionRow1, optionRow2, optionRow3;
    Button dayButton0, dayButton1, dayButton2, dayButton3, dayButton4, dayButton5, dayButton6;
    Button saveButton;
    Button cancelButton;
    RelativeLayout dayRow0, dayRow1, dayRow2, dayRow3, dayRow4, dayRow5, dayRow6;

    /**
     * Divisor that splits timeMinutes into wheel positions, e.g. 605 gives hour 10 and minute 5.
     */
    private int minutesPerHour = 60;

    /**
     * Static, so it is shared by every instance of this screen and holds whichever of the two
     * dialogs was built last.
     */
    public static AlertDialog dialog = null;

    /**
     * Working copy for the day picker. Only its low seven bits are shown and toggled, and scheduleEntry
     * takes them only on the picker's save button.
     */
    int weekMask;
    String TAG = "TimeSetting";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ScreenAdapter is set up before setContentView, and adaptActivity runs after the layout
        // is in place.
        ScreenAdapter.init(this, false, 1080, 1920);
        setContentView(R.layout.time_setting);
        ScreenAdapter.adaptActivity(this);
        // Both labels must be found before initTimeViews runs, because it writes to them.
        hourText = (TextView) findViewById(R.id.layout_2_text1);
        modeText = (TextView) findViewById(R.id.layout_3_text2);
        initTimeViews();
    }

    /**
     * save calls this with null, so the argument is never read.
     */
    public void back(View view) {
        removeActivity();
    }

    private void initTimeViews() {
        // scheduleEntry keeps the minute of the day from bit 12 upwards and the weekday mask in the low byte
        timeMinutes = (MapConfig.scheduleEntry / 0x01000);
        // The whole low byte is passed, so a set bit 0x80 reaches getModeText and blanks the
        // label.
        String mode = getModeText(MapConfig.scheduleEntry & 0xff);
        String time = formatTime(MapConfig.scheduleEntry / 0x1000);
        hourText.setText(time);
        modeText.setText(mode);

        hourWheel = (BaseTime) findViewById(R.id.h);
        minuteWheel = (BaseTime) findViewById(R.id.m);

        List<String> hours = new ArrayList<>();
        List<String> minutes = new ArrayList<>();

        // Labels are zero-padded, "00" to "23", so entry i is the text of hour i and the listeners
        // can turn a label back into a number with Integer.parseInt.
        for (int i = 0; i < 24; i++) {
            String hour = "";
            if (i < 10) {
                hour = "0" + i;
            } else {
                hour = i + "";
            }
            hours.add(hour);
        }

        // Minutes get the same padding, "00" to "59".
        for (int i = 0; i < 60; i++) {
            String minute = "";
            if (i < 10) {
                minute = "0" + i;
            } else {
                minute = i + "";
            }
            minutes.add(minute);
        }


        hourWheel.setTimeType("");
        // The selected index is the hour of timeMinutes, which is also that hour's position in the
        // hours list.
        hourWheel.setItems(hours, timeMinutes / minutesPerHour);
        hourWheel.setOnSelectListener(new BaseTime.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                int hrWheel = Integer.parseInt(text);
                // Keeps the current minute and swaps the hour: with timeMinutes 605 and label
                // "07", 605 % 60 = 5 plus 7 * 60 = 420 gives 425.
                timeMinutes = (timeMinutes % minutesPerHour + (hrWheel * minutesPerHour));
                Logger.info(TAG,"twhellAAA=" + timeMinutes+ "hrWheel=" + hrWheel );
                // Masking with 0x0fff drops the old minute field and everything above it, top byte
                // included, while the day bits and bits 8 to 11 survive; an OR without this clear
                // would merge the old and new minutes.
                MapConfig.scheduleEntry &= 0x0fff;
                // Multiplying by 0x1000 shifts left by 12, so 425 becomes 0x1A9000.
                MapConfig.scheduleEntry |= (timeMinutes * 0x1000);
                // Reading the value back keeps timeMinutes equal to the minute field scheduleEntry now
                // holds.
                timeMinutes = (MapConfig.scheduleEntry / 0x1000);
                String time = formatTime(MapConfig.scheduleEntry / 0x1000);
                hourText.setText(time);
            }
        });

        minuteWheel.setTimeType("");
        // Selects timeMinutes % 60, which equals that minute's index in the minutes list.
        minuteWheel.setItems(minutes, timeMinutes % minutesPerHour);
        minuteWheel.setOnSelectListener(new BaseTime.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                int minWheel = Integer.parseInt(text);
                // Keeps the hour and swaps the minute: 425 with label "30" gives 7 * 60 + 30 =
                // 450.
                timeMinutes = (((timeMinutes / minutesPerHour) * minutesPerHour) + minWheel);
                Logger.info(TAG,"twhellBBB=" + timeMinutes + "minWheel=" + minWheel );
                // Same clear-then-OR step as in the hour listener.
                MapConfig.scheduleEntry &= 0x0fff;
                MapConfig.scheduleEntry |= (timeMinutes * 0x1000);
                timeMinutes = (MapConfig.scheduleEntry / 0x1000);
                String time = formatTime(MapConfig.scheduleEntry / 0x1000);
                hourText.setText(time);
            }
        });
    }

    /**
     * Maps the low byte of scheduleEntry to mode text. With bit 0x80 set the result is an empty string,
     * and 0x7f, 0x3e and 0x41 each get their own string. Any other pattern, including no days at
     * all, falls back to opera18.
     */
    String getModeText(int value) {
        String text = getString(R.string.opera18);
        // Bit 0x80 is tested first, so it wins even when the low seven bits match one of the
        // patterns below.
        if ((value & 0x80) > 0) {
            text = "";
        } else if (value == 0x7f) {
            text = getString(R.string.opera19);
        } else if (value == 0x3e) {
            text = getString(R.string.opera20);
        } else if (value == 0x41) {
            text = getString(R.string.opera21);
        }
        return text;
    }

    /**
     * Turns a minute of the day into text; in 24-hour form 605 gives "10:05". Otherwise the
     * opera12 or opera13 string, chosen by hour >= 12, comes before the hour, and hours 0 and 12
     * both show as 12: 0 gives opera13 then "12:00", and 780 gives opera12 then "01:00".
     */
    private String formatTime(int minutes) {
        int hour = minutes / 60;
        String tmpStr = String.format("%02d", minutes % 60);
        if (MapConfig.use24Hour) {
            tmpStr = String.format("%02d", hour) + ":" + tmpStr;
        } else {
            String period = hour >= 12 ? getString(R.string.opera12) : getString(R.string.opera13);
            int displayHour;
            if (hour % 12 == 0) displayHour = 12;
            else displayHour = hour % 12;
            tmpStr = period + String.format("%02d", displayHour) + ":" + tmpStr;
        }
        return tmpStr;
    }

    /**
     * The View argument is not read; this only opens the option list.
     */
    public void click_layout_3(View view) {
        showOptionDialog();
    }

    /**
     * Writes scheduleEntry with the current time into the user's slot table and sends the schedule. The
     * screen is left whether or not anything was stored.
     */
    public void save(View view) {
        // The array from getArTime is changed in place and then handed back through setArTime.
        int times[] = App.getUserInfo().getArTime();
        // With bit 0x200 set the entry is added to a free slot; without it, it overwrites the
        // selected slot.
        if ((MapConfig.scheduleEntry & 0x200) > 0) {
            int i = 0;
            // Only the first four slots are searched, so the array must hold at least four; a
            // value of 0 counts as free, and the first free slot takes the entry. If none is 0,
            // nothing is stored or sent.
            for (i = 0; i < 4; i++) {
                if (times[i] == 0) {
                    // 0xdff keeps bits 0 to 8, 10 and 11 and clears bit 0x200 and everything from
                    // bit 12 up, so the stored entry loses the add flag and gets a fresh minute
                    // field.
                    MapConfig.scheduleEntry &= 0xdff;
                    MapConfig.scheduleEntry |= (timeMinutes * 0x1000);
                    times[i] = MapConfig.scheduleEntry;
                    Logger.info(TAG, "time" + i + "=" + times[i]);
                    App.getUserInfo().setArTime(times);
                    TimeSchedulingActivity.sendSchedule();
                    // The break ends the search, so one save fills at most one slot.
                    break;
                }
            }
        } else {
            // An index past the end is pulled back to the last slot, e.g. 6 with a length of 4
            // becomes 3.
            if (TimeSchedulingActivity.selectedPosition >= times.length) {
                TimeSchedulingActivity.selectedPosition = times.length - 1;
            }
            // Keeps only the top byte of the stored entry; the rest is rebuilt from scheduleEntry
            // below.
            times[TimeSchedulingActivity.selectedPosition] = times[TimeSchedulingActivity.selectedPosition] & 0xff000000;

            // Adds the low bits without bit 0x200, plus the current minutes: top byte 0x01000000,
            // low byte 0x3e and 480 minutes (0x1E0000) give 0x011E003E.
            times[TimeSchedulingActivity.selectedPosition] = times[TimeSchedulingActivity.selectedPosition]
                    | (MapConfig.scheduleEntry & 0xdff)
                    | (timeMinutes * 0x1000);
            // scheduleEntry now carries the stored entry, top byte included.
            MapConfig.scheduleEntry = times[TimeSchedulingActivity.selectedPosition];
            Logger.info(TAG, "timeaa=" + times[TimeSchedulingActivity.selectedPosition]);

            App.getUserInfo().setArTime(times);
            TimeSchedulingActivity.sendSchedule();
        }

        back(null);
    }

    void showOptionDialog() {
        // An open dialog is dismissed first, so an earlier one is not left showing behind the new
        // one.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_list_1, null);

        optionRow0 = (RelativeLayout) dialogView.findViewById(R.id.layout_2);
        optionRow1 = (RelativeLayout) dialogView.findViewById(R.id.layout_3);
        optionRow2 = (RelativeLayout) dialogView.findViewById(R.id.layout_4);
        optionRow3 = (RelativeLayout) dialogView.findViewById(R.id.layout_5);

        // Cancelable, so the dialog can also close through the back key, which does not pass
        // through selectOption.
        dialog = new AlertDialog.Builder(this).setCancelable(true).create();
        dialog.show();
        // setContentView comes after show() because AlertDialog installs its own layout when first
        // shown, which would replace a view set earlier.
        dialog.setContentView(dialogView);

        // Rows 0 to 3 map to options 0 to 3 of selectOption.
        optionRow0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOption(0);
            }
        });

        optionRow1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOption(1);
            }
        });

        optionRow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOption(2);
            }
        });

        optionRow3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOption(3);
            }
        });

        // The inflated view is passed to ScreenAdapter once it is in place, as adaptActivity is
        // for the screen.
        ScreenAdapter.adaptView(dialogView);
    }

    /**
     * Day picker. The row and the button of each day toggle the same bit. Save copies the bits
     * into scheduleEntry, and cancel drops them.
     */
    void showDayDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_list_2, null);

        dayButton0 = (Button) dialogView.findViewById(R.id.layout_2_image1);
        dayButton1 = (Button) dialogView.findViewById(R.id.layout_3_image1);
        dayButton2 = (Button) dialogView.findViewById(R.id.layout_4_image1);
        dayButton3 = (Button) dialogView.findViewById(R.id.layout_5_image1);
        dayButton4 = (Button) dialogView.findViewById(R.id.layout_6_image1);
        dayButton5 = (Button) dialogView.findViewById(R.id.layout_7_image1);
        dayButton6 = (Button) dialogView.findViewById(R.id.layout_8_image1);

        dayRow0 = (RelativeLayout) dialogView.findViewById(R.id.layout_2);
        dayRow1 = (RelativeLayout) dialogView.findViewById(R.id.layout_3);
        dayRow2 = (RelativeLayout) dialogView.findViewById(R.id.layout_4);
        dayRow3 = (RelativeLayout) dialogView.findViewById(R.id.layout_5);
        dayRow4 = (RelativeLayout) dialogView.findViewById(R.id.layout_6);
        dayRow5 = (RelativeLayout) dialogView.findViewById(R.id.layout_7);
        dayRow6 = (RelativeLayout) dialogView.findViewById(R.id.layout_8);

        saveButton = (Button) dialogView.findViewById(R.id.layout_9_button2);
        cancelButton = (Button) dialogView.findViewById(R.id.layout_9_button1);

        dialog = new AlertDialog.Builder(this).setCancelable(true).create();
        dialog.show();
        dialog.setContentView(dialogView);

        // Each day's row and button share one index, from 0 to 6, which is also the bit it flips.
        dayRow0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDay(0);
            }
        });
        dayRow1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDay(1);
            }
        });
        dayRow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDay(2);
            }
        });
        dayRow3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDay(3);
            }
        });
        dayRow4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDay(4);
            }
        });
        dayRow5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDay(5);
            }
        });
        dayRow6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDay(6);
            }
        });

        dayButton0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDay(0);
            }
        });

        dayButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDay(1);
            }
        });

        dayButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDay(2);
            }
        });

        dayButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDay(3);
            }
        });

        dayButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDay(4);
            }
        });

        dayButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDay(5);
            }
        });

        dayButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDay(6);
            }
        });

        // Save and cancel reuse toggleDay with 7 and 8, the values past the day range.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDay(7);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDay(8);
            }
        });

        // The whole entry is copied, so the picker starts from the current days. Button i is
        // painted from bit i, so a low byte of 0x41 lights buttons 0 and 6.
        weekMask = MapConfig.scheduleEntry;
        int mask = 0x0001;
        for (int i = 0; i < 7; i++) {
            if (i == 0) {
                dayButton0.setBackgroundResource(((weekMask & mask) > 0) ? R.drawable.on_icon : R.drawable.off_icon);
            }
            if (i == 1) {
                dayButton1.setBackgroundResource(((weekMask & mask) > 0) ? R.drawable.on_icon : R.drawable.off_icon);
            }
            if (i == 2) {
                dayButton2.setBackgroundResource(((weekMask & mask) > 0) ? R.drawable.on_icon : R.drawable.off_icon);
            }
            if (i == 3) {
                dayButton3.setBackgroundResource(((weekMask & mask) > 0) ? R.drawable.on_icon : R.drawable.off_icon);
            }
            if (i == 4) {
                dayButton4.setBackgroundResource(((weekMask & mask) > 0) ? R.drawable.on_icon : R.drawable.off_icon);
            }
            if (i == 5) {
                dayButton5.setBackgroundResource(((weekMask & mask) > 0) ? R.drawable.on_icon : R.drawable.off_icon);
            }
            if (i == 6) {
                dayButton6.setBackgroundResource(((weekMask & mask) > 0) ? R.drawable.on_icon : R.drawable.off_icon);
            }
            mask = mask << 1;
        }

        ScreenAdapter.adaptView(dialogView);
    }

    /**
     * Options 0 to 2 write a fixed pattern into the low byte of scheduleEntry, which also clears bit
     * 0x80. Option 3 leaves scheduleEntry unchanged and opens the day picker, and only the picker's
     * save changes it.
     */
    void selectOption(int option) {
        // The option list is closed first, and the field is cleared so showDayDialog does not
        // dismiss it a second time.
        dialog.dismiss();
        dialog = null;
        if (option == 3) showDayDialog();
        else {
            // 0x7f sets all seven day bits, 0x3e sets bits 1 to 5, and 0x41 sets bits 0 and 6.
            int days = option == 0 ? 0x7f : (option == 1 ? 0x3e : (option == 2 ? 0x41 : (MapConfig.scheduleEntry & 0x7f)));
            // Clearing first stops old day bits from mixing with the new pattern; 0x41 over 0x3e
            // would otherwise give 0x7f.
            MapConfig.scheduleEntry &= 0xffffff00;
            MapConfig.scheduleEntry = MapConfig.scheduleEntry | days;
        }
        // The labels use the same strings getModeText picks for these patterns.
        if (option == 0) modeText.setText(R.string.opera19);
        if (option == 1) modeText.setText(R.string.opera20);
        if (option == 2) modeText.setText(R.string.opera21);
        // For option 3 the label reads opera18 as soon as the picker opens, and neither save nor
        // cancel in the picker changes it.
        if (option == 3) modeText.setText(R.string.opera18);
    }

    /**
     * Day values 0 to 6 flip one bit of weekMask and repaint that button, 7 saves, and 8 or more
     * cancels. For day 3 the mask reaches 0x08, so 0x3e becomes 0x36 and button 3 turns off. A
     * negative day passes the first test but matches no index, so nothing changes.
     */
    void toggleDay(int day) {
        if (day <= 6) {
            int mask = 0x01;
            for (int i = 0; i < 7; i++) {
                if (i == day) {
                    weekMask = weekMask ^ mask;
                    if (i == 0) {
                        dayButton0.setBackgroundResource(((weekMask & mask) > 0) ? R.drawable.on_icon : R.drawable.off_icon);
                    }
                    if (i == 1) {
                        dayButton1.setBackgroundResource(((weekMask & mask) > 0) ? R.drawable.on_icon : R.drawable.off_icon);
                    }
                    if (i == 2) {
                        dayButton2.setBackgroundResource(((weekMask & mask) > 0) ? R.drawable.on_icon : R.drawable.off_icon);
                    }
                    if (i == 3) {
                        dayButton3.setBackgroundResource(((weekMask & mask) > 0) ? R.drawable.on_icon : R.drawable.off_icon);
                    }
                    if (i == 4) {
                        dayButton4.setBackgroundResource(((weekMask & mask) > 0) ? R.drawable.on_icon : R.drawable.off_icon);
                    }
                    if (i == 5) {
                        dayButton5.setBackgroundResource(((weekMask & mask) > 0) ? R.drawable.on_icon : R.drawable.off_icon);
                    }

                    if (i == 6) {
                        dayButton6.setBackgroundResource(((weekMask & mask) > 0) ? R.drawable.on_icon : R.drawable.off_icon);
                    }
                }
                mask = mask << 1;
            }
        } else if (day == 7) {
            // The low byte is cleared first so that days switched off in the picker stay off, and
            // only the seven day bits come back, which also clears bit 0x80 as options 0 to 2 do.
            MapConfig.scheduleEntry &= 0xffffff00;
            MapConfig.scheduleEntry |= weekMask & 0x7f;
            dialog.dismiss();
            dialog = null;
        } else {
            // Cancel only closes the picker; weekMask is reloaded from scheduleEntry the next time
            // the picker opens.
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Required by View.OnClickListener; the body is empty, so a view that uses this activity as
     * its listener gets no action.
     */
    @Override
    public void onClick(View view) {
    }
}
