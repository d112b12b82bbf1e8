/*
 * A two-pane navigation screen: the left list shows the top-level modules of a Navigation, and the
 * right list shows the children of whichever folder section is selected. newInstance packs the
 * structure and the names of the app's current section and module into the arguments, and onCreate
 * resolves those names back to modules. Lifecycle order matters: onCreateView wires the lists,
 * onStart checks the selected section and fills the right list through updateUI, and onResume then
 * reapplies any saved scroll offset. Leaf choices from either list are handed to the host
 * activity, which onAttach requires to implement NavigationDialogFragmentListener.
 */
package navigation;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alravik.android.commonfrontend.R;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;

@SuppressWarnings("ALL")
public class FragmentNavigation extends Fragment {

    private static final String LOG_TAG = FragmentNavigation.class.getSimpleName();
    /**
     * Keys carry the fully qualified class name as a prefix, which keeps them apart from other
     * entries in the argument and saved-state bundles.
     */
    private static final String TAG_MAIN_NAV_STRUCTURE = FragmentNavigation.class.getName() + "TAG_MAIN_NAV_STRUCTURE";
    private static final String TAG_SECTION = FragmentNavigation.class.getName() + "TAG_SECTION";
    private static final String TAG_MODULE = FragmentNavigation.class.getName() + "TAG_MODULE";
    private static final String TAG_DISPLAY_MODULE_LOCKS = FragmentNavigation.class.getName() + "TAG_DISPLAY_MODULE_LOCKS";

    /**
     * These three keys are written only to the saved-state bundle, never to the arguments.
     */
    private static final String TAG_SCROLL_INDEX = FragmentNavigation.class.getName() + "TAG_SCROLL_INDEX";
    private static final String TAG_SCROLL_INDEX_POSITION = FragmentNavigation.class.getName() + "TAG_SCROLL_INDEX_POSITION";
    private static final String TAG_SUB_POSITION_INDEX = FragmentNavigation.class.getName() + "TAG_SUB_POSITION_INDEX";

    private boolean displayModuleLocks;
    private ListView listViewSections;
    private ListView listViewModules;
    private NavModuleAdapter moduleAdapter;
    /**
     * Deserialized from the arguments in onCreate, and the source of both lists' contents.
     */
    private Navigation mainNavStructure;
    private NavigationDialogFragmentListener navigationDialogFragmentListener;

    // keep track of scroll
    private int listItemTopVisibleIndex = -1;
    /**
     * Pixel offset of the first visible module row's top edge; -1 in either scroll field means
     * there is nothing to restore.
     */
    private int listItemTopVisiblePosition = -1;
    // track the list selected item
    private int listItemSelectedIndex = -1;

    // current section that has been selected
    private NavModule currentSelectedMainSection = null;
    /**
     * Starts as currentAppModule, and updateUI scrolls the module list to it.
     */
    private NavModule currentSelectedSubSection = null;

    // this is the section relative to the current app the user is in
    private NavModule currentAppSection = null;
    /**
     * Resolved by name from the arguments; currentAppModule is shown checked whenever it is among
     * the children of the displayed section.
     */
    private NavModule currentAppModule = null;


    /**
     * Only names are stored for section and subSection, so both must be non-null and must resolve
     * by name: section within the structure's top-level modules, and subSection within that
     * section.
     */
    public static FragmentNavigation newInstance(Navigation mainNavStructure, NavModule section, NavModule subSection, boolean displayModuleLocks )
    {
        Log.d( LOG_TAG, "displayModuleLocks: " + displayModuleLocks );
        FragmentNavigation fragment = new FragmentNavigation();
        Bundle bundle = new Bundle();
        // The whole structure travels through the Bundle via Java serialization, so onCreate
        // receives a deserialized copy rather than the caller's object.
        bundle.putSerializable( TAG_MAIN_NAV_STRUCTURE, mainNavStructure );
        bundle.putString( TAG_SECTION, section.getName() );
        bundle.putString( TAG_MODULE, subSection.getName() );
        bundle.putBoolean( TAG_DISPLAY_MODULE_LOCKS, displayModuleLocks);
        fragment.setArguments( bundle );
        return fragment;
    }




    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // get values
        Bundle bundle = getArguments();
        // Assumes the fragment was built by newInstance; without its arguments, getArguments
        // returns null and these lookups fail.
        mainNavStructure = (Navigation) bundle.getSerializable( TAG_MAIN_NAV_STRUCTURE );
        currentAppSection = mainNavStructure.getModuleByName( bundle.getString( TAG_SECTION ) );
        // The module is looked up inside the resolved section, not across the whole structure.
        currentAppModule = currentAppSection.getModuleByName( bundle.getString( TAG_MODULE ) );
        displayModuleLocks = bundle.getBoolean( TAG_DISPLAY_MODULE_LOCKS );
        currentSelectedSubSection = currentAppModule;

        // On recreation the section name saved in onSaveInstanceState wins over the app's own
        // section.
        if( savedInstanceState != null )
        {
            // restore the section that was selected when the state was saved
            currentSelectedMainSection = mainNavStructure.getModuleByName( savedInstanceState.getString( TAG_SECTION ) );
        } else
        {
            currentSelectedMainSection = currentAppSection;
        }
    }


    @Override
    public void onAttach( Activity activity )
    {
        super.onAttach( activity );
        // Throws ClassCastException if the host activity does not implement the listener
        // interface.
        navigationDialogFragmentListener = (NavigationDialogFragmentListener) activity;
    }


    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.gcfe__fragment_navigation, container, false );
        listViewSections = (ListView) view.findViewById( R.id.viewGroupSections );
        listViewModules = (ListView) view.findViewById( R.id.listViewModule );

        // A FOLDER section stays in this screen and swaps the right list to its children; any
        // other type is a leaf destination and is reported straight away.
        listViewSections.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> adapterView, View view, int position, long l )
            {
                NavSectionAdapter navSectionAdapter = (NavSectionAdapter) adapterView.getAdapter();
                NavModule navModule = navSectionAdapter.getNavItem( position );
                if( navModule.getNavigationType().equals( NavModule.NavType.FOLDER ) )
                {
                    listViewSections.setItemChecked( position, true );
                    // getItem delegates to getNavItem, so this is the same module as navModule.
                    currentSelectedMainSection = (NavModule) navSectionAdapter.getItem( position );
                    updateUI( currentSelectedMainSection );
                } else
                {
                    navigationDialogFragmentListener.onNavigationResult( navModule );
                }

            }
        } );

        // Module rows are always reported to the host, whatever their navigation type.
        listViewModules.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> adapterView, View view, int position, long id )
            {
                NavModule navModule = moduleAdapter.getNavItem( position );
                navigationDialogFragmentListener.onNavigationResult( navModule );
            }
        } );

        // if we have index data on the scrolls, then be sure to restore them
        if( savedInstanceState != null )
        {
            listItemTopVisibleIndex = savedInstanceState.getInt( TAG_SCROLL_INDEX, -1 );
            listItemTopVisiblePosition = savedInstanceState.getInt( TAG_SCROLL_INDEX_POSITION, -1 );
            listItemSelectedIndex = savedInstanceState.getInt( TAG_SUB_POSITION_INDEX, -1 );
        }


        // Falls back to the first top-level module, which requires getAllModules to be non-empty.
        if(currentSelectedMainSection == null )
        {
            currentSelectedMainSection = mainNavStructure.getAllModules().get(0);
        }

        // The section adapter wraps the same list that onStart searches, so the indices of the two
        // stay aligned.
        listViewSections.setAdapter( new NavSectionAdapter( getActivity(), mainNavStructure.getAllModules(), displayModuleLocks ) );
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The position is found with equals against the adapter's own list, and the row is then
        // both scrolled to and checked.
        int indexOfSelectedGroup = mainNavStructure.getAllModules().indexOf( currentSelectedMainSection );
        listViewSections.setSelection( indexOfSelectedGroup );
        listViewSections.setItemChecked( indexOfSelectedGroup, true );
        // The module adapter is rebuilt on every start, so the right list always reflects the
        // current selection.
        updateUI( currentSelectedMainSection );

    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // The host is told before the reference is dropped, and the listener cannot be used after
        // this point.
        navigationDialogFragmentListener.onNavigationFragmentDetached();
        navigationDialogFragmentListener = null;
    }

    @Override
    public void onResume()
    {
        // Runs after onStart, so it overrides the scroll applied by updateUI. For example, an
        // index of 12 with an offset of -30 puts row 12 thirty pixels above the list's top edge.
        if( listItemTopVisibleIndex != -1 && listItemTopVisiblePosition != -1 )
        {
            listViewModules.setSelectionFromTop( listItemTopVisibleIndex, listItemTopVisiblePosition );
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        // get the current scroll position

        if( listViewModules != null )
        {
            // Only saved once the view exists. getChildAt(0) is the first visible row, whose top
            // is negative when it is partly scrolled off, and an empty list records 0.
            listItemTopVisibleIndex = listViewModules.getFirstVisiblePosition();
            View view = listViewModules.getChildAt( 0 );
            listItemTopVisiblePosition = (view == null) ? 0 : view.getTop();
            // save these states!
            outState.putString( TAG_SECTION, currentSelectedMainSection.getName() );
            outState.putString( TAG_MODULE, currentSelectedSubSection.getName() );
            outState.putInt( TAG_SCROLL_INDEX, listItemTopVisibleIndex );
            outState.putInt( TAG_SCROLL_INDEX_POSITION, listItemTopVisiblePosition );
            outState.putInt( TAG_SUB_POSITION_INDEX, listItemSelectedIndex );
        }
    }


    /**
     * Replaces the module adapter with one built from navModule's children. It checks
     * currentAppModule only if that module belongs to this section, then scrolls
     * currentSelectedSubSection to the top.
     */
    private void updateUI( NavModule navModule )
    {
        moduleAdapter = new NavModuleAdapter( getActivity(), navModule, displayModuleLocks );
        listViewModules.setAdapter( moduleAdapter);
        int selectedIndex = navModule.getChildren().indexOf( currentAppModule );
        if ( selectedIndex != -1 )
            listViewModules.setItemChecked( selectedIndex, true );
        listViewModules.invalidate(); // force an update
        listViewModules.setSelectionFromTop( moduleAdapter.getPosition( currentSelectedSubSection ), 0 );
    }


    /**
     * The host activity implements this to receive leaf selections and to learn when the fragment
     * detaches.
     */
    public interface NavigationDialogFragmentListener
    {
        public void onNavigationResult( NavModule navModule );
        public void onNavigationFragmentDetached();
    }
}
