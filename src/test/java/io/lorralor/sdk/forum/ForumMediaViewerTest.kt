package io.lorralor.sdk.forum

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sdk.common.custom.widget.MTKVideoThumbnailView
import io.lorralor.sdk.common.util.MTKImageActivity
import io.lorralor.sdk.common.util.MTKVideoPlayerActivity
import io.lorralor.sdk.forum.activity.ForumPostDetailActivity
import io.lorralor.sharedmodule.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForumMediaViewerTest : ForumScreenTest() {

    @Test
    fun opensAnAttachedImageFullScreenAndPlaysAnAttachedVideo() {
        seedForum()
        loadForum("s1")
        val detail = start(ForumPostDetailActivity::class.java, Intent().putExtra("sectionId", "s1").putExtra("postId", "post1"))
        val media = detail.view<RecyclerView>(R.id.detail_second_list)
        waitUntil("the media") { media.adapter?.itemCount == 3 }
        media.laidOut()
        val image = media.getChildAt(0)
        image.view<View>(R.id.roundedImage).performClick()
        val toImage = shadowOf(detail).nextStartedActivity
        val imageUrl = "${server.baseUrl}/s3/seed/photo.png"
        assertEquals(imageUrl, toImage.getStringExtra("INTENT_URL"))
        val viewer = start(MTKImageActivity::class.java, toImage)
        val web = (viewer.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as WebView
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("<img src=\"$imageUrl\""))

        val video = media.getChildAt(1).view<MTKVideoThumbnailView>(R.id.videoThumbnail)
        assertEquals(View.VISIBLE, video.visibility)
        video.view<View>(R.id.videoImage).performClick()
        val toPlayer = shadowOf(detail).nextStartedActivity
        val videoUrl = "${server.baseUrl}/s3/seed/clip.mp4"
        assertEquals(videoUrl, toPlayer.getStringExtra("uriString"))
        val player = start(MTKVideoPlayerActivity::class.java, toPlayer)
        assertEquals(videoUrl, shadowOf(player.view<VideoView>(R.id.video_view)).videoURIString)

        media.laidOut().getChildAt(2).view<MTKVideoThumbnailView>(R.id.videoThumbnail).view<View>(R.id.videoImage).performClick()
        val toYouTube = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://www.youtube.com/watch?v=abcDEF12345", toYouTube.action to toYouTube.dataString)
    }
}
