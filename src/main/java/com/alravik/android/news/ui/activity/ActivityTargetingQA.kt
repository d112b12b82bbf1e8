/*
 * QA screen for choosing where the targeting configuration comes from. Three saved URL slots
 * appear as radio buttons labelled "<n>. <url>", or as a placeholder when a slot is empty. Loading
 * the remote config stores the checked URL as the selected one and starts a retriever; the
 * returned request is kept so onStop can cancel it. Per-slot edit buttons open a dialog that
 * writes the slot back to preferences and redraws the labels.
 */
package com.alravik.android.news.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.alravik.android.content.CancelableRequest
import com.alravik.android.news.R
import com.alravik.android.news.entities.targeting.TargetingConfiguration
import com.alravik.android.news.utils.ConfigLoader
import com.alravik.android.news.utils.PreferencesManager

class ActivityTargetingQA : AppCompatActivity() {
    var cancelableRequest: CancelableRequest? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_targeting_q)
        val radioGroup = findViewById<RadioGroup>(R.id.radioConfig)
        findViewById<Button>(R.id.loadRemoteConfig).setOnClickListener {
            // get selected radio button from radioGroup
            val selectedId = radioGroup.checkedRadioButtonId
            // find the radio button by returned id
            val radioButton = radioGroup.findViewById<RadioButton>(selectedId) ?: return@setOnClickListener
            // button text has the form "<n>. <url>"
            var url = radioButton.text.toString().split(".", limit = 2)[1].trim()
            // Unfilled slots carry the "[ADD URL (n)]" placeholder label, so they are rejected
            // here. For example, "1. [ADD URL (1)]" splits into "1" and " [ADD URL (1)]", and the
            // trimmed part still contains the marker.
            val invalidURL = url.isEmpty() || url.contains("[ADD URL")
            if (!invalidURL){
                // The selected URL is saved before loading starts, so radioButtonUI checks this
                // slot again the next time the screen is built.
                PreferencesManager.setSelectedTargetingURL(applicationContext, url)
                val retriever =
                    ConfigLoader.TargetingConfigRetriever(applicationContext, url)
                // The request is kept in the field so onStop can cancel the load if the screen
                // stops before it finishes.
                cancelableRequest = retriever.load()
            }
        }
        findViewById<Button>(R.id.btnLocalConfig).setOnClickListener {
            // Resets the held configuration to null, then asks for it again.
            TargetingConfiguration.setTargetingConfig(null)
            TargetingConfiguration.getTargetingConfig(this.applicationContext)
        }

        this.radioButtonUI()

        findViewById<Button>(R.id.editTargetingURL1).setOnClickListener {
            updateDialog(it, 0)
        }

        findViewById<Button>(R.id.editTargetingURL2).setOnClickListener {
            updateDialog(it, 1)
        }

        findViewById<Button>(R.id.editTargetingURL3).setOnClickListener {
            updateDialog(it, 2)
        }
    }

    /**
     * Labels slots 0 to 2 from the saved list and checks the slot whose URL equals the saved
     * selection. An empty or null slot gets a placeholder label, which the load button later
     * refuses.
     */
    private fun radioButtonUI(){
        val targetingUrls = PreferencesManager.getSavedTargetingURLs(applicationContext)
        val selectedURL = PreferencesManager.getSelectedTargetingURL(applicationContext)

        // The safe call yields null for a missing entry, so the explicit null test is still needed
        // for the placeholder case.
        if (targetingUrls[0]?.isEmpty() == true || targetingUrls[0] == null){
            findViewById<RadioButton>(R.id.radioZero).setText("1. [ADD URL (1)]")
        }
        else{
            findViewById<RadioButton>(R.id.radioZero).setText("1. " + targetingUrls[0])
            if (targetingUrls[0] == selectedURL){
                findViewById<RadioButton>(R.id.radioZero).isChecked = true
            }
        }

        if (targetingUrls[1]?.isEmpty() == true || targetingUrls[1] == null){
            findViewById<RadioButton>(R.id.radioOne).setText("2. [ADD URL (2)]")
        }
        else{
            findViewById<RadioButton>(R.id.radioOne).setText("2. "+ targetingUrls[1])
            if (targetingUrls[1] == selectedURL){
                findViewById<RadioButton>(R.id.radioOne).isChecked = true
            }
        }

        if (targetingUrls[2]?.isEmpty() == true || targetingUrls[2] == null){
            findViewById<RadioButton>(R.id.radioTwo).setText("3. [ADD URL (3)]")
        }
        else {
            findViewById<RadioButton>(R.id.radioTwo).setText("3. " + targetingUrls[2])
            if (targetingUrls[2] == selectedURL){
                findViewById<RadioButton>(R.id.radioTwo).isChecked = true
            }
        }



    }

    /**
     * The idx value (0, 1 or 2) picks the saved slot, and the dialog input is prefilled with its
     * current value.
     */
    private fun updateDialog(view: View, idx: Int) {
        val targetingUrls = PreferencesManager.getSavedTargetingURLs(applicationContext)

            val builder = AlertDialog.Builder(view.context)
            builder.setTitle("Update URL")
            val input = EditText(view.context)
            input.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            input.setText(targetingUrls[idx])
            builder.setView(input)
            builder.setPositiveButton(
                "Save"
            ) { dialog, which ->
                targetingUrls[idx] = input.text.toString()
                // The whole list is stored as one comma-joined string, so empty slots keep their
                // positions. For example, ["a", "", "c"] becomes "a,,c".
                PreferencesManager.setSavedTargetingURLs(applicationContext, targetingUrls.joinToString(","))
                // Redraws the radio labels so the edited URL shows without recreating the
                // activity.
                this.radioButtonUI()
                dialog?.cancel()
            }
            builder.setNegativeButton(
                "Cancel"
            ) { dialog, which -> dialog?.cancel() }
            builder.show()
        }

    override fun onStop() {
        super.onStop()
        // Stops any in-flight remote load once the screen is no longer visible.
        cancelableRequest?.cancel()
    }
}
