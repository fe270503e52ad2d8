/*
 * Starts the app: builds the AppData and an OwnerView, shows the view, composes ComposeBlock case
 * 15 into it, and disposes that composition when the activity is destroyed.
 */
package com.web2native

import android.app.Activity
import android.os.Bundle
import app.ui.ComposeBlock
import data.AppData
import platform.ComposableContent
import platform.OwnerView

class MainActivity : Activity() {
    /**
     * lateinit, so it is set only in onCreate; reading it earlier throws.
     */
    lateinit var dataObject: AppData
    lateinit var ownerView: OwnerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataObject = AppData(this)
        ownerView = OwnerView(this)
        setContentView(ownerView)
        ownerView.setContent(ComposableContent(ComposeBlock(15, this)))
    }

    override fun onDestroy() {
        ownerView.dispose()
        super.onDestroy()
    }
}
