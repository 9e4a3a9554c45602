package com.zalrebex.lordedex

import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import me.lordedex.feature.chats.presentation.register.onboarding.OnboardingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgramStartTest {

    @Test
    fun newUserStartsOnTheOnboardingScreen() {
        assertTrue(ApplicationProvider.getApplicationContext<LordedexApplication>() is LordedexApplication)
        val activity = Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup().get()

        assertTrue("onboarding shown", runUntil { activity.findViewById<Button>(R.id.onboarding_skip_btn) != null })
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        assertTrue(host.childFragmentManager.primaryNavigationFragment is OnboardingFragment)
        assertEquals(activity.getString(R.string.onboarding_skip), activity.findViewById<Button>(R.id.onboarding_skip_btn).text.toString())
        assertTrue(runUntil { screenLines(activity).any { it.contains(activity.getString(R.string.onboarding_title_1)) } })
        // the file provider the manifest declares (the one the code asks for files' URIs) is a built class
        Class.forName(activity.packageManager.resolveContentProvider("${activity.packageName}.provider", 0)!!.name)
    }
}
