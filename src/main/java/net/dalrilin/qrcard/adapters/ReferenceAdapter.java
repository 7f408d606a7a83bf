/*
 * Shows a read-only list of users in a RecyclerView, one row per entry, with the user's name and
 * three reference values. The adapter keeps the given list by reference and reads it by position
 * when binding and counting. A change made by the caller therefore appears only after the adapter
 * is notified. Rows have no click handling.
 */
package net.dalrilin.qrcard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.dalrilin.qrcard.R;
import net.dalrilin.qrcard.pojo.UsersPojo;

public class ReferenceAdapter extends RecyclerView.Adapter<ReferenceAdapter.MyHolder> {
    private Context mContext;
    private List <UsersPojo> mData;

    public ReferenceAdapter(Context mContext, List<UsersPojo> mData){
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The stored context, not the parent's, supplies the inflater for item_view_reference.
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.item_view_reference,parent,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        UsersPojo user = mData.get(position);
        holder.bind(user);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Static, so it holds only its four text views and nothing from the adapter; bind overwrites
     * all four each time a row is reused.
     */
    static class MyHolder extends RecyclerView.ViewHolder{

        TextView ref_name;
        TextView ref_one;
        TextView ref_two;
        TextView ref_three;

        public MyHolder(View itemView) {
            super(itemView);

            ref_name = itemView.findViewById(R.id.ref_name);
            ref_one = itemView.findViewById(R.id.ref_one);
            ref_two = itemView.findViewById(R.id.ref_two);
            ref_three = itemView.findViewById(R.id.ref_three);

        }

        void bind(final UsersPojo user) {
            ref_name.setText(user.getUser_name());
            ref_one.setText(user.getRef_one());
            ref_two.setText(user.getRef_two());
            ref_three.setText(user.getRef_three());
        }
    }
}
