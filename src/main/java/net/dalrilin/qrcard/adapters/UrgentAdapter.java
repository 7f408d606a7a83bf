/*
 * Lists urgent items in a RecyclerView with a number and a name per row, and passes a tapped row's
 * item to the listener given at construction. Each holder registers its click listener once, when
 * it is created. It looks the item up only at click time, so a recycled holder reports the item it
 * currently shows.
 */
package net.dalrilin.qrcard.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.dalrilin.qrcard.R;
import net.dalrilin.qrcard.pojo.UrgentItem;

public class UrgentAdapter extends RecyclerView.Adapter<UrgentAdapter.ViewHolder> {

    private ArrayList<UrgentItem> mItems;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener{
        void onItemClick(UrgentItem item);
    }

    public UrgentAdapter(ArrayList<UrgentItem> items, OnItemClickListener onItemClickListener){
        mItems = items;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public UrgentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_urgent, parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(UrgentAdapter.ViewHolder holder, int position){
        final UrgentItem currentItem = mItems.get(position);
        holder.bind(currentItem);
    }

    @Override
    public int getItemCount() {
        return mItems.size();

    }

    /**
     * Non-static so its click handler can reach the adapter's items, its listener and
     * notifyItemChanged.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView itemNumber;
        TextView itemName;

        public ViewHolder(View itemView){
            super(itemView);
            itemNumber = itemView.findViewById(R.id.item_number);
            itemName = itemView.findViewById(R.id.item_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition gives the row's position as currently laid out, which
                    // indexes mItems directly.
                    UrgentItem clickedItem = mItems.get(getLayoutPosition());
                    onItemClickListener.onItemClick(clickedItem);

                    // Runs after the callback so the row is rebound from its item and picks up any
                    // change the listener made.
                    notifyItemChanged(getLayoutPosition());
                }
            });
        }

        void bind(UrgentItem item) {
            itemNumber.setText(item.getItemNumber());
            itemName.setText(item.getItemName());
        }
    }


}
