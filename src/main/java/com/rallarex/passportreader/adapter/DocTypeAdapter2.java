/*
 * Feeds a list with document types, mixing group header rows that cannot be clicked and entry rows
 * with check boxes. getView decides the row kind by asking whether the item's group name is in
 * tagNames. It then inflates the matching layout by name and sizes each view from the screen width
 * and height given to the constructor. Ticking a box writes the choice back to the DocType in
 * items and refreshes the list, so selection state lives in the shared item list, not in the
 * views. isEnabled repeats the header test so header rows cannot be selected.
 */
package com.rallarex.passportreader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallarex.passportreader.greendao.entity.DocType;

import java.util.ArrayList;
import java.util.List;

public class DocTypeAdapter2 extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<DocType> items = new ArrayList<DocType>();
    private List<String> tagNames=new ArrayList<String>();
    private int screenWidth;
    private int screenHeight;
    private boolean checked=false;
    /**
     * These hold the views of whichever row getView built most recently; each call overwrites
     * them, so they only mean something inside that call.
     */
    private RelativeLayout itemLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout dividerLayout1;
    private RelativeLayout dividerLayout;
    private RelativeLayout.LayoutParams itemParams;
    private RelativeLayout.LayoutParams titleParams;
    private TextView docTypeText;
    private TextView titleText;
    private List<String> extraNames = new ArrayList<String>();
    private CheckBox checkBox;
    /**
     * Screen width and height are taken in pixels and drive every size set in getView; items and
     * tagNames are kept as the same list objects the caller passed, not copied.
     */
    public DocTypeAdapter2(Context context, List<DocType> items, List<String> tagNames,int screenWidth,int screenHeight)
    {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.screenWidth=screenWidth;
        this.screenHeight=screenHeight;
        this.tagNames=tagNames;
        this.context=context;
    }

    public void setItems(List<DocType> list) {
        // The list view is not told about the new list here; notifyDataSetChanged has to be called
        // afterwards for the rows to be rebuilt.
        this.items = list;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items are reordered.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        // A row is a header when its group name appears in tagNames; isEnabled uses the same test
        // to keep headers unclickable.
        if(tagNames.contains(items.get(position).getGroupName())){
            // Layouts and ids are resolved by name at run time through getIdentifier, so these
            // names must exist in the package the context belongs to.
            view=inflater.inflate(context.getResources().getIdentifier("list_items_doctype_tag","layout",context.getPackageName()), null);
            titleText=(TextView)view.findViewById(context.getResources().getIdentifier("itemTitle","id",context.getPackageName()));
            titleText.setText(items.get(position).getGroupName());
            dividerLayout1=(RelativeLayout)view.findViewById(context.getResources().getIdentifier("layout_bg_divider1","id",context.getPackageName()));
            dividerLayout=(RelativeLayout)view.findViewById(context.getResources().getIdentifier("layout_bg_divider","id",context.getPackageName()));
            titleLayout=(RelativeLayout)view.findViewById(context.getResources().getIdentifier("layout_title","id",context.getPackageName()));

            // Header colour depends on the running package: the listed package names get the first
            // colour and any other package the second.
            if(context.getPackageName().equals("com.rallarex.passportreader") || context.getPackageName().equals("com.rallarex.idcard") || context.getPackageName().equals("com.rallarex.idcard1") || context.getPackageName().equals("com.rallarex.passport")
                    || context.getPackageName().equals("com.rallarex.drivinglicense")|| context.getPackageName().equals("com.rallarex.idcard.free")){
                titleLayout.setBackgroundColor(Color.rgb(233,72,49));
            }else{
                titleLayout.setBackgroundColor(Color.rgb(243,153,18));
            }

            // The header bar is 90% of screen width and 4% of height, indented 5% so it sits
            // centred; on a 1080x1920 screen that is 972x76 px with a 54 px left margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(screenWidth*0.9), (int)(screenHeight*0.04));
            layoutParams.leftMargin = (int)(screenWidth*0.05);
            titleLayout.setLayoutParams(layoutParams);

            // Both spacers start at 3% of screen height, e.g. 57 px on a 1920 px screen.
            LinearLayout.LayoutParams div1Layout = new LinearLayout.LayoutParams((int)(screenWidth*0.9), (int)(screenHeight*0.03));
            dividerLayout1.setLayoutParams(div1Layout);

            LinearLayout.LayoutParams div2Layout = new LinearLayout.LayoutParams((int)(screenWidth*0.9), (int)(screenHeight*0.03));
            dividerLayout.setLayoutParams(div2Layout);
            // Only the row at index 4 loses its upper spacer, so changing the order of items
            // changes which header this applies to.
            if(position == 4)
                dividerLayout1.setVisibility(View.GONE);
            // Headers after index 4 get a lighter style: spacers shrink to 1% of height, the bar
            // turns grey, and the package-dependent colour moves to the title text, which is inset
            // 1% of width and centred vertically.
            if(position > 4)
            {
                LinearLayout.LayoutParams div1Layout1 = new LinearLayout.LayoutParams((int)(screenWidth*0.9), (int)(screenHeight*0.01));
                dividerLayout1.setLayoutParams(div1Layout1);

                LinearLayout.LayoutParams div2Layout1 = new LinearLayout.LayoutParams((int)(screenWidth*0.9), (int)(screenHeight*0.01));
                dividerLayout.setLayoutParams(div2Layout1);

                titleLayout.setBackgroundColor(Color.rgb(242,242,242));
                if(context.getPackageName().equals("com.rallarex.passportreader") || context.getPackageName().equals("com.rallarex.idcard") || context.getPackageName().equals("com.rallarex.idcard1") || context.getPackageName().equals("com.rallarex.passport")
                        || context.getPackageName().equals("com.rallarex.drivinglicense")|| context.getPackageName().equals("com.rallarex.idcard.free")){
                    titleText.setTextColor(Color.rgb(233,72,49));
                }else{
                    titleText.setTextColor(Color.rgb(243,153,18));
                }

                titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                titleParams.leftMargin=(int)(screenWidth*0.01);
                titleParams.addRule(RelativeLayout.CENTER_VERTICAL);

                titleText.setLayoutParams(titleParams);
            }
            // A group named "last" keeps its header spacing but hides the title text.
            if(items.get(position).getGroupName().equals("last"))
            {
                titleText.setVisibility(View.GONE);
            }
        }else{
            view = inflater.inflate(context.getResources().getIdentifier("list_doctype_items","layout",context.getPackageName()), null);
            itemLayout=(RelativeLayout)view.findViewById(context.getResources().getIdentifier("myListItem","id",context.getPackageName()));
            docTypeText=(TextView)view.findViewById(context.getResources().getIdentifier("tv_doctype","id",context.getPackageName()));
            docTypeText.setText(items.get(position).getName());
            checkBox=(CheckBox)view.findViewById(context.getResources().getIdentifier("cb_doctype","id",context.getPackageName()));

            // itemParams is reassigned to a new LayoutParams for each of the three views, so the
            // text, check box and row never share one instance.
            itemParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            itemParams.leftMargin=(int)(screenWidth*0.02);
            itemParams.topMargin=(int)(screenHeight*0.01);
            docTypeText.setLayoutParams(itemParams);

            // The check box is a square 6% of screen width on each side, placed 80% across; on a
            // 1080 px wide screen that is a 64 px square starting at 864 px.
            itemParams=new RelativeLayout.LayoutParams((int)(screenWidth*0.06),(int)(screenWidth*0.06));
            itemParams.leftMargin=(int)(screenWidth*0.8);
            itemParams.topMargin=(int)(screenHeight*0.01);
            checkBox.setLayoutParams(itemParams);

            itemParams=new RelativeLayout.LayoutParams((int)(screenWidth*0.9), (int)(screenHeight*0.05));
            itemParams.leftMargin = (int)(screenWidth*0.05);
            itemLayout.setLayoutParams(itemParams);

            // An entry with an empty name hides its inner layout, so the row shows no content.
            if(items.get(position).getName().equals(""))
            {
                itemLayout.setVisibility(View.GONE);
            }

            // The check state is set from the model before the listener is attached, so this
            // setChecked does not trigger the listener below.
            if(items.get(position).isSelected())
            {
                checkBox.setChecked(true);
            }
            else
            {
                checkBox.setChecked(false);
            }

            // position is captured as final, so the listener always updates the DocType this row
            // was built for; notifyDataSetChanged then rebuilds the visible rows from items.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {// checkBox的选择事件监听
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        items.get(position).setSelected(true);
                    }else{
                        items.get(position).setSelected(false);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        if(tagNames.contains(items.get(position).getGroupName())){
            //cancel the item selecting function
            return false;
        }else{
            //Keep the original item selecting function
            return super.isEnabled(position);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // This only delegates, so the behaviour is that of BaseAdapter.
        super.notifyDataSetChanged();
    }
}
