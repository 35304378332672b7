/*
 * An activity with no behavior of its own, which opens when a posted notification is tapped.
 */
package com.allalin.articlelibrary.ui.activities

import android.app.Activity

class TWXProjectActivity : Activity()
