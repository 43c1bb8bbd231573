package com.example.android.actionbarcompat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Spinner whose drop-down is a custom popup list sized to its longest item, where items prefixed
 * with DIVIDER are shown as disabled section headers.
 */
public class ActionBarNavigationSpinner extends Spinner
{
    // Member variables.
    private int mSelectedIndex = 0;
    private int mSelector = R.drawable.list_selector;
    private int mListBackground = R.color.actionbar_drop_down_background_color;
    private boolean mPersistentSelection = true;

    public ActionBarNavigationSpinner(Context context)
    {
        super(context);
    }

    /**
     * Builds a new list and popup on every click. Returning true means the default Spinner
     * drop-down is never shown.
     */
    @Override
    public boolean performClick()
    {
        // Reference to Navigation Menu.
        ListView navigationMenuList = new ListView(getContext());

        // Set background and color
        navigationMenuList.setBackgroundResource(mListBackground);
        // A transparent cache hint keeps the custom background from turning black while scrolling.
        navigationMenuList.setCacheColorHint(Color.TRANSPARENT);
        
        // Width/height of the drop down menu list.
        navigationMenuList.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Set the list selector.
        navigationMenuList.setSelector(mSelector);
        
        // Create a custom adapter that has different type of view for section.
        final ArrayAdapter<String> navigationMenuAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.actionbar_navigation_item)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view;
                String item = getItem(position);
                // Headers are inflated fresh each time and show the text after the DIVIDER prefix,
                // so "--DIVIDER--Music" displays "Music".
                if(!item.startsWith(DIVIDER))
                {
                    view = super.getView(position, convertView, parent);
                }
                else
                {
                    view = View.inflate(getContext(), R.layout.actionbar_navigation_section, null);
                    ((TextView) view).setText(
                            item.substring(DIVIDER.length(), item.length()));
                }
                return view;
            }

            @Override
            public int getViewTypeCount()
            {
                return 2;
            }

            @Override
            public int getItemViewType(int position)
            {
                // Must return only 0 or 1 to stay within getViewTypeCount, so the list never hands
                // a header view to super.getView as convertView.
                return getItem(position).startsWith(DIVIDER) ? 1 : 0;
            };

            @Override
            public boolean isEnabled(int position)
            {
                // Headers cannot be clicked, so item clicks only ever report real entries.
                return !getItem(position).startsWith(DIVIDER);
            };
        };
        
        // Density Pixel for determining the size of the buttons, window etc. Without
        // taking into account density pixel, our app layout would look very different
        // on different resolutions.
        final float density = getResources().getDisplayMetrics().density;

        float textSize = getResources().getDimension(R.dimen.actionbar_navigation_drop_down_text_size);
        
        float padding = getResources().getDimension(R.dimen.actionbar_navigation_drop_down_text_padding);
        
        float sectionSextSize = getResources().getDimension(R.dimen.actionbar_navigation_drop_down_section_text_size);
        
        // Top and bottom padding of the drop down menu.
        int dropDownHeight = (int)((density * 6) + (density * 8));

        // Total padding around an item; also the minimum width of the menu.
        int allPadding = (int)(padding + padding + padding + padding + dropDownHeight);
        int dropDownWidth = allPadding;
       
        // Use paint object to determine the width of the menu item, so we can create dynamic width menu.
        Paint dropDownItemsPaint = new Paint();
        dropDownItemsPaint.setTextSize(textSize);
       
        // Paint for section items.
        Paint sectionItemsPaint = new Paint();
        sectionItemsPaint.setTextSize(sectionSextSize);
        sectionItemsPaint.setTypeface(Typeface.DEFAULT_BOLD);
        
        // Loop through the array list and create the menu that has the width of
        // the longest text.
        SpinnerAdapter spinnerAdapter = getAdapter();
        
        // Requires a set adapter whose items are non-null Strings. An empty adapter leaves the
        // width at allPadding.
        final int size = spinnerAdapter.getCount();
        for (int i = 0; i < size; i++)
        {
            String item = (String) spinnerAdapter.getItem(i);
            navigationMenuAdapter.add(item);
            Rect bounds = new Rect();
            // A header is measured as it shows, bold and without the DIVIDER prefix. A 120 px
            // text gives 180 px when allPadding is 60.
            if (item.startsWith(DIVIDER))
                sectionItemsPaint.getTextBounds(item, DIVIDER.length(), item.length(), bounds);
            else
                dropDownItemsPaint.getTextBounds(item, 0, item.length(), bounds);
            dropDownWidth = Math.max(dropDownWidth, bounds.width() + allPadding);                
        }
        
        // Set Adapter to ListView.
        navigationMenuList.setAdapter(navigationMenuAdapter);
        
        // Create a popup window that shows the list below the actionbar.
        final PopupWindow navigationMenu = new PopupWindow(navigationMenuList,
                dropDownWidth,
                WindowManager.LayoutParams.WRAP_CONTENT, true);

        // Set background drawable and adjust touchable setting.
        navigationMenu.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.drop_down_menu));
        navigationMenu.setOutsideTouchable(false);
        
        // Add the click listener for item.
        navigationMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                navigationMenu.dismiss();
                // Menu positions equal adapter positions because every item, headers included, was
                // added in adapter order.
                setSelection(position);
            }
        });
        
        // Set the drop down menu for stretched to the left.
        navigationMenu.showAsDropDown(ActionBarNavigationSpinner.this, -(int)padding, (int)-(density * 6));
        return true;
    }
    
    @Override
    public void setSelection(int position)
    {
        // In persistent mode the index is stored and the listener is called directly, which
        // requires a listener to be set.
        if(mPersistentSelection)
        {
            mSelectedIndex = position;
            getOnItemSelectedListener().onItemSelected(this, 
                    getChildAt(position), 
                    position, 
                    getAdapter().getItemId(position));            
        }
        else
        {
            super.setSelection(position);
        }
    }
    
    @Override
    public int getSelectedItemPosition()
    {
        // Keeps this result in step with whichever mode setSelection used.
        return (mPersistentSelection) ? mSelectedIndex : super.getSelectedItemPosition();
    }
    
    /**
     * Prefix that marks an item as a section divider.
     */
    public static final String DIVIDER = "--DIVIDER--";

    public int getSelector()
    {
        return mSelector;
    }

    public void setSelector(int selector)
    {
        this.mSelector = selector;
    }

    public int getListBackground()
    {
        return mListBackground;
    }

    public void setListBackground(int listBackground)
    {
        this.mListBackground = listBackground;
    }
    
    public boolean isPersistentSelection()
    {
        return mPersistentSelection;
    }

    public void setPersistentSelection(boolean persistentSelection)
    {
        this.mPersistentSelection = persistentSelection;
    }

}
