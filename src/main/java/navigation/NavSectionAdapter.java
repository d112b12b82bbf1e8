/*
 * Feeds the first-level list with the top-level modules passed in. Each row shows a display name
 * and a lock icon chosen by displayLock, where a folder counts as locked only when none of its
 * children is free. FragmentNavigation reads rows back through getNavItem and getItem to tell
 * folder sections apart from leaf sections.
 */
package navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alravik.android.commonfrontend.R;
import com.alravik.android.content.nav.entities.NavModule;

import java.util.List;

/**
 * Adapts nav sections to populate the FragmentNavigation list view
 */
public class NavSectionAdapter extends BaseAdapter implements ListAdapter
{
    private static String LOG_TAG = NavSectionAdapter.class.getSimpleName();
    /**
     * The list passed in is held as is, not copied, so the caller and this adapter share it.
     */
    private List<? extends NavModule> modules;
    private boolean displayLocks;
    private LayoutInflater layoutInflater;

    public NavSectionAdapter( Context context, List<? extends NavModule> modules, boolean displayLocks )
    {
        this.displayLocks = displayLocks;
        this.modules = modules;
        layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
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
        return modules.size();
    }


    /**
     * Positions are only valid from 0 to getCount() - 1; other values throw from List.get.
     */
    public NavModule getNavItem( int position )
    {
        return modules.get( position );
    }


    /**
     * Linear search by equals that returns the first matching index, or -1 when the module is
     * absent.
     */
    public int getPosition( NavModule module )
    {
        for( int i = 0; i < modules.size(); i++ )
        {
            NavModule item = modules.get( i );
            if( item.equals( module ) ) return i;
        }
        return -1;
    }


    @Override
    public Object getItem( int position )
    {
        return getNavItem( position );
    }


    /**
     * The row position doubles as the id, so ids are not stable if the list's contents change.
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
        NavModule navModule = modules.get( position );
        ViewHolder holder;
        // A recycled row already holds its ViewHolder in its tag, so only new rows inflate and
        // look up their child views.
        if( convertView != null )
        {
            holder = (ViewHolder) convertView.getTag();
        } else
        {
            // create the cell
            convertView = layoutInflater.inflate( R.layout.gcfe__fragment_navigation_first_level_module, parent, false );
            holder = new ViewHolder();
            holder.textViewLabel = (TextView) convertView.findViewById( R.id.gcfe__textViewNavSection );
            holder.imageViewLocked = (ImageView) convertView.findViewById( R.id.imageViewIconContentLocked );
            convertView.setTag( holder );
        }

        // update the content based on the lock display property and section locked status
        if( displayLock( navModule, displayLocks ) )
        {
            holder.imageViewLocked.setVisibility( View.VISIBLE );
        } else
        {
            holder.imageViewLocked.setVisibility( View.GONE );
        }
        holder.textViewLabel.setText( navModule.getDisplayName() );
        return convertView;
    }


    /**
     * helper method that decides whether a section shows a lock;
     * a folder is locked only when none of its children is free
     */
    private boolean displayLock( NavModule navModule, boolean displayLocks )
    {
        // When displayLocks is false, no row shows a lock. For a folder with children [locked,
        // free] the result is false, and for [locked, locked] it is true. An empty folder returns
        // true because the loop never runs.
        if( !displayLocks )
        {
            return false;
        } else if( navModule.getNavigationType().equals( NavModule.NavType.FOLDER ) )
        {
            for( NavModule module : navModule.getChildren() )
            {
                if( module.isFree() )
                {
                    return false;
                }
            }
            return true;

        } else
        {
            // Non-folder modules follow their own free flag.
            return !navModule.isFree();
        }
    }


    /**
     * Caches the row's child views so that each rebind only updates the label and the lock
     * visibility.
     */
    private class ViewHolder
    {
        public ImageView imageViewLocked;
        public TextView textViewLabel;
    }
}
