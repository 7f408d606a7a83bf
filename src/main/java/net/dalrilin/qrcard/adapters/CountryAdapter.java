/*
 * Supplies rows for a country spinner. The closed spinner and each drop-down row are built by one
 * shared method, so both look the same. Each row inflates spinner_countries and shows the item's
 * flag and name. When the item at that position is null, the flag is hidden and a "select country"
 * prompt is shown instead.
 */
package net.dalrilin.qrcard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import net.dalrilin.qrcard.R;
import net.dalrilin.qrcard.pojo.CountryItem;

public class CountryAdapter extends ArrayAdapter<CountryItem> {
    public CountryAdapter(@NonNull Context context, ArrayList<CountryItem> countryList) {
        // The layout resource 0 is never used, because both view methods below inflate their own
        // layout.
        super(context, 0, countryList);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) { return initView(position, convertView, parent);
    }

    private View initView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled view is reused as it is; only a null one is inflated, without attaching it to
        // the parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_countries, parent, false
            );
        }

        ImageView imageViewFlag = convertView.findViewById(R.id.flag);
        TextView textViewName = convertView.findViewById(R.id.flag_name);

        CountryItem currentItem = getItem(position);

        if (currentItem != null) {
            imageViewFlag.setImageResource(currentItem.getmFlagImage());
            // Made visible again because a recycled row may have had its flag hidden by the null
            // branch.
            imageViewFlag.setVisibility(View.VISIBLE);
            textViewName.setText(currentItem.getmCountryName());
        } else {
            imageViewFlag.setVisibility(View.GONE);
            textViewName.setText(R.string.select_country);
        }

        return convertView;
    }
}
