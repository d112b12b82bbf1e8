/*
 * Feeds the second-level list with the children of a single NavModule. Each row shows the module's
 * display name, shows a lock icon only when the module is not free and locks are enabled, and uses
 * a bold typeface when the module equals selectedModule. FragmentNavigation builds it through the
 * three-argument constructor, so no row on that screen is bold.
 */
package navigation;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alravik.android.commonfrontend.R;
import com.alravik.android.content.nav.entities.NavModule;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")

public class NavModuleAdapter extends BaseAdapter implements ListAdapter
{

    private static String LOG_TAG = NavModuleAdapter.class.getSimpleName();
    private List<? extends NavModule> usableNavItems;
    private LayoutInflater layoutInflater;
    private boolean displayLocks;
    /**
     * Both typefaces are loaded from the app's assets on every construction, and the font files
     * must exist there.
     */
    Typeface typeFaceReg;
    Typeface typeFaceBold;
    private NavModule selectedModule;

    public NavModuleAdapter( Context context, NavModule navModule, boolean displayLocks )
    {
        // Passes a null selected module, so by the equals contract every row gets the regular
        // typeface.
        this(context, navModule, displayLocks, null);
    }



    public NavModuleAdapter( Context context, NavModule navModule, boolean displayLocks, NavModule selectedModule )
    {
        usableNavItems = new ArrayList<>();
        this.selectedModule = selectedModule;
        this.displayLocks = displayLocks;
        layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        typeFaceReg = Typeface.createFromAsset( context.getAssets(), "fonts/Roboto-Regular.ttf" );
        typeFaceBold = Typeface.createFromAsset( context.getAssets(), "fonts/Roboto-Medium.ttf" );

        usableNavItems = navModule.getChildren();
    }


    @Override
    public int getViewTypeCount()
    {
        return 1;
    }


    @Override
    public boolean isEnabled( int pos )
    {
        return true;
    }


    @Override
    public int getCount()
    {
        return usableNavItems.size();
    }


    /**
     * Positions are only valid from 0 to getCount() - 1; other values throw from List.get.
     */
    public NavModule getNavItem( int position )
    {
        return usableNavItems.get( position );
    }


    /**
     * Linear search by equals that returns the first match or -1. For children [A, B, A],
     * searching for A gives 0 and searching for C gives -1.
     */
    public int getPosition ( NavModule navModule )
    {
        for(int i = 0; i < usableNavItems.size(); i++ )
        {
            NavModule item = usableNavItems.get( i );
            if( item.equals( navModule )) return i;
        }

        return -1;
    }

    @Override
    public Object getItem( int position )
    {
        return getNavItem( position );
    }


    /**
     * The row position doubles as the id, so ids are not stable when the adapter's contents
     * change.
     */
    @Override
    public long getItemId( int position )
    {
        return position;
    }


    @Override
    public int getItemViewType( int position )
    {
        return 0;
    }


    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        ViewHolder holder;

        // Recycled rows reuse the holder stored in their tag, which avoids repeated findViewById
        // calls.
        if ( convertView == null )
        {
            // create the cell
            convertView = layoutInflater.inflate( R.layout.gcfe__fragment_navigation_second_level_module, null );
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById( R.id.nav_feature_textview );
            holder.imageViewLocked= (ImageView) convertView.findViewById( R.id.imageViewIconContentLocked );
            convertView.setTag( holder );
        } else {
            holder = (ViewHolder) convertView.getTag();
        }



        NavModule navModule = usableNavItems.get( position );
        // Both conditions must hold for the lock to appear: a locked module with displayLocks
        // false shows no icon.
        if( !navModule.isFree() && displayLocks)
        {
            holder.imageViewLocked.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewLocked.setVisibility( View.GONE );
        }

        // Recycled rows keep their old typeface, so both branches must set it explicitly.
        if( navModule.equals( selectedModule ) )
        {
           holder.textView.setTypeface( typeFaceBold );
        } else
        {
           holder.textView.setTypeface( typeFaceReg );
        }
        holder.textView.setText( usableNavItems.get( position ).getDisplayName() );
        return convertView;
    }


    private class ViewHolder {
        public ImageView imageViewLocked;
        public TextView textView;
    }



}
