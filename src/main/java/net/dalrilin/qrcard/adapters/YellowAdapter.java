/*
 * Shows users in a RecyclerView and narrows them by subcategory through an Android Filter. Each
 * row binds name, address, phone with an optional code, comment and a subcategory label, and a
 * date check chooses between the contact lines and the comment. The filter searches a copy made in
 * the constructor and writes results back into the list passed in, changing that caller-owned list
 * in place. A tap sends the row's user to the listener and rebinds the row.
 */
package net.dalrilin.qrcard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.santalu.maskedittext.MaskEditText;

import java.util.ArrayList;
import java.util.List;

import net.dalrilin.qrcard.R;
import net.dalrilin.qrcard.pojo.UsersPojo;
import net.dalrilin.qrcard.utils.NetworkUtils;

public class YellowAdapter extends RecyclerView.Adapter<YellowAdapter.MyHolderView> implements Filterable {
    private Context mContext;
    private List <UsersPojo> mData;
    private List <UsersPojo> usersListFull;

    private OnUserClickListener onUserClickListener;

    public interface OnUserClickListener{
        void onUserClick(UsersPojo user);
    }

    public YellowAdapter(Context mContext, List<UsersPojo> mData, OnUserClickListener onUserClickListener){
        this.mContext = mContext;
        this.mData = mData;
        // Snapshot taken once, so a blank query restores exactly these items and items added to
        // mData later are never searched.
        this.usersListFull = new ArrayList<>(mData);
        this.onUserClickListener = onUserClickListener;
    }

    @Override
    public MyHolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.item_view_yellow,parent,false);
        return new MyHolderView(view);
    }

    @Override
    public void onBindViewHolder(MyHolderView holder, int position) {
        UsersPojo user = mData.get(position);
        holder.bind(user);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Inner class so the click handler reaches the adapter's mData, its listener and
     * notifyItemChanged.
     */
    class MyHolderView extends RecyclerView.ViewHolder{

        TextView userCategory;
        TextView userName;
        TextView userAddress;
        MaskEditText maskedPhone;
        TextView userPhone;
        TextView userComment;
        TextView phoneIcon;
        TextView addressIcon;

        /**
         * Filled on each bind from the user's passive date, and never left null before it reaches
         * CheckDates.
         */
        String passive_date;

        MyHolderView(View itemView){
            super(itemView);

            userCategory = itemView.findViewById(R.id.user_category);
            userName = itemView.findViewById(R.id.user_name);
            userAddress = itemView.findViewById(R.id.user_address);
            maskedPhone = itemView.findViewById(R.id.masked_phone);
            userPhone = itemView.findViewById(R.id.user_phone);
            userComment = itemView.findViewById(R.id.user_comment);
            phoneIcon = itemView.findViewById(R.id.phone_icon);
            addressIcon = itemView.findViewById(R.id.address_icon);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looked up at click time, so after a filter pass the position indexes the
                    // filtered list this row now shows.
                    UsersPojo clickedUser = mData.get(getLayoutPosition());
                    onUserClickListener.onUserClick(clickedUser);

                    // Rebinding after the callback lets the row show any change the listener made
                    // to the user.
                    notifyItemChanged(getLayoutPosition());
                }
            });
        }

        void bind(UsersPojo user) {
            userName.setText(user.getUser_name());
            userAddress.setText(user.getUser_address());
            // The phone goes through maskedPhone and its text is read back into userPhone; when a
            // code exists it is put in front with one space, so "+7" gives "+7 " followed by that
            // text.
            maskedPhone.setText(user.getUser_phone());
            if (user.getUser_code() != null) {
                userPhone.setText(user.getUser_code() + " " + maskedPhone.getText());
            }else{
                userPhone.setText(maskedPhone.getText());
            }

            // no passive date counts as an empty one, so a recycled row is reset below
            passive_date = user.getUser_passive_date() == null ? "" : user.getUser_passive_date();
            // The comment text is set on every bind, even when the date check below hides it.
            userComment.setText(user.getUser_passive_cont());

            // A CheckDates result of 1 hides the phone and address lines and their icons and shows
            // the comment. Any other result does the reverse.
            if (NetworkUtils.CheckDates(passive_date) == 1){
                userPhone.setVisibility(View.GONE);
                phoneIcon.setVisibility(View.GONE);
                userAddress.setVisibility(View.GONE);
                addressIcon.setVisibility(View.GONE);
                userComment.setVisibility(View.VISIBLE);
            }else{
                userPhone.setVisibility(View.VISIBLE);
                phoneIcon.setVisibility(View.VISIBLE);
                userAddress.setVisibility(View.VISIBLE);
                addressIcon.setVisibility(View.VISIBLE);
                userComment.setVisibility(View.GONE);
            }

            // A null or empty subcategory hides the label.
            if(user.getUser_subcategory() != null && !user.getUser_subcategory().equals("")) {
                userCategory.setText(user.getUser_subcategory());
                userCategory.setVisibility(View.VISIBLE);
            } else {
                userCategory.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Filter getFilter() {
        return usersFilter;
    }

    /**
     * performFiltering builds the result list on a worker thread; publishResults applies it on the
     * main thread and redraws every row.
     */
    private Filter usersFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<UsersPojo> filteredList = new ArrayList<>();
            // A null or zero-length query returns every snapshot item, including those with no
            // subcategory.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(usersListFull);
            } else {
                // Example: the query "cafe " uppercases and trims to "CAFE", which matches
                // subcategories "Cafe" and "Internet cafe". A query of only spaces trims to an
                // empty pattern, which every non-null subcategory contains.
                String filterPattern = constraint.toString().toUpperCase().trim();
                for (UsersPojo item : usersListFull) {
                    // Items with a null subcategory are skipped, so they disappear from any
                    // non-empty search.
                    if(item.getUser_subcategory() != null) {
                        if (item.getUser_subcategory().toUpperCase().contains(filterPattern)) {
                            filteredList.add(item);
                        }
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Contents are replaced in place because binding, counting and the click handler all
            // read this one list object.
            mData.clear();
            mData.addAll((List)results.values);
            notifyDataSetChanged();
        }
    };
}
