/*
 * Holds the views of one forecast list row. Each child is looked up once by id when the holder is
 * created, so binding code can set text through the public fields without repeating findViewById.
 */
package com.inter.luckylib.surfactivity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.inter.luckylib.R;

public class ForecastViewHolder extends RecyclerView.ViewHolder {
    public TextView dateText;
    public TextView temperatureText;
    public TextView descriptionText;
    public TextView windText;
    public TextView pressureText;
    public TextView humidityText;
    public TextView iconText;
    public View lineView;

    public ForecastViewHolder(View itemView) {
        super(itemView);
        // A field stays null if the inflated row has no view with that id, because findViewById
        // returns null.
        dateText = (TextView) itemView.findViewById(R.id.itemDate);
        temperatureText = (TextView) itemView.findViewById(R.id.itemTemperature);
        descriptionText = (TextView) itemView.findViewById(R.id.itemDescription);
        windText = (TextView) itemView.findViewById(R.id.itemWind);

        pressureText = (TextView) itemView.findViewById(R.id.itemPressure);
        humidityText = (TextView) itemView.findViewById(R.id.itemHumidity);
        iconText = (TextView) itemView.findViewById(R.id.itemIcon);
        lineView = itemView.findViewById(R.id.lineView);
    }
}
