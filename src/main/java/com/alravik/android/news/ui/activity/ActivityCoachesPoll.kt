package com.alravik.android.news.ui.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.alravik.android.news.R
import com.alravik.android.news.staticvalues.ActivityUpBehavior
import com.alravik.android.news.ui.fragment.FragmentCoachesPoll

/**
 * The coaches poll of the nav module the screen was opened for (standard module extras).
 */
class ActivityCoachesPoll : BaseActivity() {

    override fun getActivityNavType(): ActivityUpBehavior = ActivityUpBehavior.BACK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setToolbarTitle(intent.getStringExtra("NAV_ITEM_DISPLAY_NAME") ?: "Coaches Poll")
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_host, FragmentCoachesPoll.newInstance(currentModule))
                .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
