/*
 * Detail page that shows the title from its arguments and answers any listener registration by
 * reporting true at once.
 */
package com.lorrivel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmenix.wallpaper.R;

public class EditorDetailFragment extends PreviewFragment implements ListenerRegistrar {
    private View detailView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        detailView = inflater.inflate(R.layout.fragment_editor_detail, null);
        TextView text = (TextView)detailView.findViewById(R.id.text);
        // The fragment needs arguments holding a title; with no arguments set, getArguments
        // returns null and this line throws.
        text.setText(getArguments().getString("title"));
        return detailView;
    }

    @Override
    public void addListener(BoolListener listener) {
        // Calls back at once and keeps no reference, so the listener hears this one value only.
        listener.onFlag(true);
    }
}
