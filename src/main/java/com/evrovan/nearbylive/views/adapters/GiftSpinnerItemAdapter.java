/*
 * Shows gifts with image, name and point price, and lets the user pick one, which is marked by the
 * selected view. The choice lives in selectedIndex: click handlers write it and binding reads it
 * to show or hide the marker. getSelectedItem and the optional listener expose the choice to
 * callers. Each row's position is stored as its view tag at bind time so the click handler can
 * find which gift was pressed.
 */
package com.evrovan.nearbylive.views.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.entities.virtualextras.GiftEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;

import java.util.ArrayList;
import java.util.List;

public class GiftSpinnerItemAdapter<T> extends RecyclerView.Adapter<GiftSpinnerItemAdapter.ViewHolder>  {

        /**
         * -1 means nothing is chosen yet, and getSelectedItem then returns null.
         */
        private int selectedIndex = -1;
        /**
         * Filled by copying the elements passed to the constructor, so later changes to the
         * caller's list do not show here.
         */
        private ArrayList<GiftEntity> gifts = new ArrayList<>();
        private DataCallback<GiftEntity> itemSelected;

    public GiftSpinnerItemAdapter(List<GiftEntity> gifts) {
        this.gifts.addAll(gifts);
        this.notifyDataSetChanged();
    }

        public GiftEntity getSelectedItem(){
            return selectedIndex==-1?null:gifts.get(selectedIndex);
        }

        public void setOnItemSelectedListener(DataCallback<GiftEntity> onItemSelectedListener){
            itemSelected = onItemSelectedListener;
        }

        @Override
        public GiftSpinnerItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ConstraintLayout itemView = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_spinner_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(GiftSpinnerItemAdapter.ViewHolder holder, int position) {
            GiftEntity g = gifts.get(position);
            // The tag carries the position to the click handler, which reads it back with getTag;
            // it is rewritten on every bind because holders are recycled.
            holder.itemView.setTag(position);
            // The image name is built from the gift's imageId, so imageId 7 yields a path ending
            // in gift_7.png.
            holder.img.setImageURI(Uri.parse("https://images.example/images/app/gifts/gift_" + g.imageId + ".png"));
            holder.txt.setText(g.name);
            // A price of 50 shows as "50 points".
            holder.price.setText(g.price + " points");
            // Only the row at selectedIndex shows the marker; every other row hides it with GONE.
            if (selectedIndex == position )
                holder.selected.setVisibility(View.VISIBLE);
            else holder.selected.setVisibility(View.GONE);
        }

        protected class ViewHolder extends RecyclerView.ViewHolder {

            private SimpleDraweeView img;
            private TextView txt;
            private TextView price;
            private ImageView selected;
            /**
             * Keeps its own reference to the row view next to the base class's field.
             */
            private View itemView;

            public ViewHolder(View view) {
                super(view);
                itemView = view;
                img = view.findViewById(R.id.img);
                txt = view.findViewById(R.id.txt);
                price = view.findViewById(R.id.price);
                selected = view.findViewById(R.id.selected);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pressing position 3 while 1 is selected sets selectedIndex to 3, then
                        // redraws row 1 to hide its marker and row 3 to show it; the old index is
                        // saved before being overwritten so both rows can be refreshed.
                        int pressedIndex = (int) view.getTag();
                        int oldIndex = selectedIndex;
                        selectedIndex = pressedIndex;
                        GiftSpinnerItemAdapter.this.notifyItemChanged(oldIndex);
                        GiftSpinnerItemAdapter.this.notifyItemChanged(pressedIndex);
                        // The listener gets the newly chosen gift through getSelectedItem.
                        if(itemSelected != null)
                            itemSelected.onData(getSelectedItem());

                    }
                });
            }
        }
        @Override
        public long getItemId(int position) {
            // Item ids are the gift's giftId rather than its position.
            return gifts.get(position).giftId;
        }

        @Override
        public int getItemCount() {
            return gifts.size();
        }
    }
