/*
 * Slider page for picking an integer from 0 to a maximum, with a title, a live number and accept
 * and cancel buttons. Each slider move is sent at once to the parent fragment as an
 * IntSettingEvent keyed by this fragment's tag, so the parent can preview it. Accept stores the
 * current value as accepted and pops the page. Cancel, and also detaching, send the accepted value
 * again, which returns the parent to it. Create it through newInstance so onCreate finds its
 * arguments.
 */
package com.lorrivel;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belmenix.wallpaper.R;

public class IntegerPickerFragment extends Fragment implements Callback, Refreshable{

    private String title;
    private int initialValue;
    /**
     * Used only when no arguments are given; newInstance always supplies a maximum.
     */
    private int maxValue = 10;

    private SettingChangeListener listener;
    private SettingChangeListener pendingListener;

    /**
     * Puts the title, starting value and maximum into the arguments under param1 to param3, which
     * survive fragment re-creation.
     */
    public static IntegerPickerFragment newInstance(String title, int initialValue, int maxValue) {
        IntegerPickerFragment fragment = new IntegerPickerFragment();
        Bundle args = new Bundle();
        args.putString("param1", title);
        args.putInt("param2", initialValue);
        args.putInt("param3", maxValue);
        fragment.setArguments(args);
        return fragment;
    }

    public IntegerPickerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("param1");
            initialValue = getArguments().getInt("param2");
            // Both values start at the initial one, so cancelling before any move sends the
            // initial value back.
            acceptedValue = initialValue;
            currentValue = initialValue;
            maxValue = getArguments().getInt("param3");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_integer_value_picker, container, false);
    }

    SeekBar seekBar;

    /**
     * currentValue follows the slider, while acceptedValue is what cancel and detach send back.
     */
    int currentValue = 0;
    int acceptedValue = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Consumes every touch on the page so taps don't reach the views beneath it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        seekBar = (SeekBar)view.findViewById(R.id.integer_seek);
        final TextView textTitle = (TextView) view.findViewById(R.id.title);
        textTitle.setText(title);
        final TextView text = (TextView)view.findViewById(R.id.text);
        text.setText(""+initialValue);
        seekBar.setMax(maxValue);
        // setMax comes first so the progress is clamped to the real maximum; the change listener
        // is set later, so this first setProgress sends no event.
        seekBar.setProgress(initialValue);

        view.findViewById(R.id.accept_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the current value first, so the notify in onDetach after the pop sends
                // the newly accepted value.
                onComplete();
                getFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the accepted value to undo any previewed slider values before the page
                // pops.
                notifyValueChanged(acceptedValue);
                getFragmentManager().popBackStack();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and code changes alike, because fromUser is not checked.
                currentValue = progress;
                notifyValueChanged(progress);
                text.setText(""+progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Only a parent fragment that implements SettingChangeListener gets events; otherwise
        // notifyValueChanged does nothing.
        if(getParentFragment() instanceof SettingChangeListener)
            listener = (SettingChangeListener) getParentFragment();
    }

    public void notifyValueChanged(int value) {
        if (listener != null) {
            // The key is getTag(), the tag given when the fragment was added, e.g. the one passed
            // to replace.
            listener.onSettingChanged(new IntSettingEvent(getTag(), value));
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching by any route, Back included, ends with the accepted value sent once more, so
        // the parent is left on it.
        notifyValueChanged(acceptedValue);
        pendingListener = null;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onComplete() {
        // Marks the slider's current value as the one to keep.
        acceptedValue = currentValue;
    }
}
