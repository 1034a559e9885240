/*
 * Binds a list of ActionItem objects to rows that each show an icon, a title and a checkbox.
 * getView inflates a row only when no recycled view is offered, keeps the row's child views in a
 * ViewHolder stored as the view's tag, and then refills them from the item at the given position.
 * Both click listeners write the new checked state into that same ActionItem, so the caller's list
 * ends up holding the user's choices.
 */
package com.app.skillist.gesturebar.etc;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.skillist.gesturebar.R;

import java.util.List;

public class ActionAdapter
        extends ArrayAdapter<ActionItem> {
    public final List<ActionItem> items;
    private final Activity activity;

    /**
     * The same list reference goes to ArrayAdapter and to items, so getCount and the lookups in
     * getView read one list.
     */
    public ActionAdapter(Activity context, List<ActionItem> items) {
        super(context, R.layout.item_list, items);
        this.activity = context;
        this.items = items;
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            convertView = layoutInflater.inflate(R.layout.item_list, null );

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.container = (LinearLayout)convertView.findViewById(R.id.linear_item);
            viewHolder.titleText = (TextView)convertView.findViewById(R.id.textview_item);
            viewHolder.iconImage = (ImageView)convertView.findViewById(R.id.imageview_item);
            viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox_item);

            convertView.setTag(viewHolder);
        }

        // A new view gets its holder in the branch above, and a recycled view keeps the holder
        // from its earlier bind, so the tag is set for every row this adapter produced.
        final ViewHolder holder = (ViewHolder)convertView.getTag();
        // Tapping the whole row toggles the checkbox
        holder.container.setOnClickListener(new View.OnClickListener()
        {
           public void onClick(View view)
           {
                boolean checked;
               // This flips the current state; for example, an unchecked box makes the item true
               // first and then ticks the box.
               if(!holder.checkBox.isChecked()){
                   checked = true;
               }else{
                   checked = false;
               }
              // Both listeners are replaced on every bind, so a recycled row writes to the item at
              // its current position rather than the one it showed before.
              ActionAdapter.this.items.get(position).setChecked(checked);
               holder.checkBox.setChecked(checked);
           }
        });
        holder.titleText.setText(this.items.get(position).getName());
        holder.iconImage.setImageDrawable(this.items.get(position).getIcon());
        // OnClickListener fires only on user clicks, so this programmatic setChecked does not
        // write anything back into the item.
        holder.checkBox.setChecked(this.items.get(position).isChecked());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                boolean checked = holder.checkBox.isChecked();
                ActionAdapter.this.items.get(position).setChecked(checked);
            }
        });
        return convertView;
    }



    static class ViewHolder
    {
        protected TextView titleText;
        protected ImageView iconImage;
        protected CheckBox checkBox;
        protected LinearLayout container;

    }
}
