/*
 * Fills each row of the track list: the base ArrayAdapter puts the English text into
 * R.id.englishText of R.layout.list_item, and getView then sets the index and Arabic views from
 * two parallel arrays at the same position.
 */
package com.prirovel.alialhuthaifyenglishpic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The track list: a row shows one track's index, English and Arabic text. The item at a position
 * is the track's English text, which ListenActivity shows as the playing track's title.
 */
public class CarsAdapter extends ArrayAdapter<String> {

    private final String[] indexText;
    private final String[] arabicText;

    public CarsAdapter(Context context, String[] indexText, String[] englishText, String[] arabicText) {
        // The row count comes from englishText alone, so indexText and arabicText must be at least
        // as long, or getView throws ArrayIndexOutOfBoundsException.
        super(context, R.layout.list_item, R.id.englishText, englishText);
        this.indexText = indexText;
        this.arabicText = arabicText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView reuses convertView when it is given and sets the English text, so only the
        // other two views are set here on each call.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(R.id.indexText)).setText(indexText[position]);
        ((TextView) row.findViewById(R.id.arabicText)).setText(arabicText[position]);
        return row;
    }
}
