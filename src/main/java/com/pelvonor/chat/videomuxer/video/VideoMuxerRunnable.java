/*
 * Copies the first video track of one file and the first audio track of another into a new MPEG-4
 * file; run is the entry point for a worker thread. startMux copies the video samples unchanged.
 * It then repeats the audio from its start, shifting each pass's timestamps, until the video's
 * duration is reached. The outcome goes to the VideoCodecListener: muxSucceed with the output
 * path, or muxFail when a track is missing or anything throws. The extractors and the muxer are
 * released in a finally block before success is reported. startMux2 is a separate path that
 * rebuilds timestamps from the frame rate and from the audio sample spacing.
 */
package com.pelvonor.chat.videomuxer.video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.videomuxer.listener.VideoCodecListener;

import java.nio.ByteBuffer;

public class VideoMuxerRunnable implements Runnable{

    private String outPath;
    private String videoInputPath;
    private String audioInputPath;
    private VideoCodecListener listener;

    public VideoMuxerRunnable(String outPath,String videoInputPath,String audioInputPath,VideoCodecListener listener){
        this.outPath = outPath;
        this.videoInputPath = videoInputPath;
        this.audioInputPath = audioInputPath;
        this.listener = listener;
    }


    /**
     * Runs the whole job on the calling thread. Failures after the track checks surface as
     * exceptions, which run turns into muxFail.
     */
    public void startMux() throws Exception{
        MediaFormat videoTrackMediaFormat = null;
        int videoMaxInputSize = 0;
        long videoDuration = 0;
        MediaExtractor currentVideoExtractor = new MediaExtractor();
        currentVideoExtractor.setDataSource(videoInputPath);
        int videoTrackCount = currentVideoExtractor.getTrackCount();
        int videoExtractorIndex = -1;
        // Scans tracks in order and keeps the first whose MIME type starts with video/. Its format
        // is later given to the muxer as is.
        for (int i = 0; i < videoTrackCount; i++) {
            videoTrackMediaFormat = currentVideoExtractor.getTrackFormat(i);
            if (videoTrackMediaFormat.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                videoExtractorIndex = i;
                // The max input size sets the size of the shared read buffer, and the duration (in
                // microseconds) caps the audio. If the format lacks these keys the lookup throws
                // and run reports muxFail.
                videoMaxInputSize = videoTrackMediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                videoTrackMediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                videoDuration = videoTrackMediaFormat.getLong(MediaFormat.KEY_DURATION);
                break;
            }
        }
        // No video track: release the only extractor opened so far and report failure before any
        // muxer or output file is created.
        if (videoExtractorIndex < 0) {
            LogUtil.log("失败 No Vedio track");
            currentVideoExtractor.release();
            listener.muxFail();
            return;
        }

        MediaFormat audioTrackMediaFormat = null;
        MediaExtractor currentAudioExtractor = new MediaExtractor();
        currentAudioExtractor.setDataSource(audioInputPath);
        int audioTrackCount = currentAudioExtractor.getTrackCount();
        int audioExtractorIndex = -1;
        // Same first-match scan for audio; only the MIME prefix is checked.
        for (int i = 0; i < audioTrackCount; i++) {
            audioTrackMediaFormat = currentAudioExtractor.getTrackFormat(i);
            if (audioTrackMediaFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                audioExtractorIndex = i;
                break;
            }
        }
        if (audioExtractorIndex < 0) {
            LogUtil.log("失败 No No Audio track");
            currentVideoExtractor.release();
            currentAudioExtractor.release();
            listener.muxFail();
            return;
        }

        MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
        MediaMuxer newMediaMuxer = null;
        try {
        // Both tracks must be added before start. The indices the muxer returns are used for every
        // later write.
        newMediaMuxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int currentVideoMuxerTrackIndex = newMediaMuxer.addTrack(videoTrackMediaFormat);
        int currentAudioMuxerTrackIndex = newMediaMuxer.addTrack(audioTrackMediaFormat);
        newMediaMuxer.start();

        // One buffer holds each sample in turn. Audio samples are read into it as well, yet its
        // size comes from the video track alone.
        ByteBuffer buffer = ByteBuffer.allocate(videoMaxInputSize);
        currentVideoExtractor.unselectTrack(videoExtractorIndex);//释放之前的通道
        // Selecting only the video track makes readSampleData return samples from that track
        // alone.
        currentVideoExtractor.selectTrack(videoExtractorIndex);//切换到视频通道
        while(true){
            int readVideoSampleSize = currentVideoExtractor.readSampleData(buffer, 0);
            // A negative size marks the end of the stream.
            if (readVideoSampleSize < 0) {
                currentVideoExtractor.unselectTrack(videoExtractorIndex);
                break;
            }
            long videoSampleTime = currentVideoExtractor.getSampleTime();
            // Timestamps and sync flags are copied as read, so the video keeps its source timing.
            videoBufferInfo.size = readVideoSampleSize;
            videoBufferInfo.presentationTimeUs =  videoSampleTime;
            videoBufferInfo.offset = 0;
            videoBufferInfo.flags = currentVideoExtractor.getSampleFlags();
            newMediaMuxer.writeSampleData(currentVideoMuxerTrackIndex, buffer, videoBufferInfo);
            currentVideoExtractor.advance();
        }

        // lastAudioPts is the last audio timestamp written. timeStampUs is the offset added to
        // every sample of the current pass.
        long lastAudioPts = 0;
        MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
        currentAudioExtractor.selectTrack(audioExtractorIndex);//切换到音频通道
        long timeStampUs = 0;
        while (true) {
            int readAudioSampleSize = currentAudioExtractor.readSampleData(buffer, 0);
            // End of audio: if the written audio is still shorter than the video, start another
            // pass offset by lastAudioPts. Example: a 10,000,000 µs video with about 4 s of audio
            // gives passes offset by 0, about 4 s and about 8 s, and the last pass is cut at 10 s.
            if (readAudioSampleSize < 0) {
                //反复读取音频数据
                currentAudioExtractor.unselectTrack(audioExtractorIndex);
                if(lastAudioPts < videoDuration){
                    timeStampUs = lastAudioPts;
                    currentAudioExtractor.selectTrack(audioExtractorIndex);//切换到音频通道
                    // Re-selecting and seeking to 0 restart the audio. Sample times start again
                    // from the beginning, which is why the offset is added.
                    currentAudioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    continue;
                }
                break;
            }
            long audioSampleTime = currentAudioExtractor.getSampleTime();
            audioBufferInfo.size = readAudioSampleSize;
            audioBufferInfo.presentationTimeUs = timeStampUs + audioSampleTime;
            // The first sample stamped after the video's duration ends the audio, so the audio
            // does not run past the video.
            if(audioBufferInfo.presentationTimeUs > videoDuration){
                currentAudioExtractor.unselectTrack(audioExtractorIndex);
                break;
            }
            lastAudioPts = audioBufferInfo.presentationTimeUs;
            audioBufferInfo.offset = 0;
            audioBufferInfo.flags = currentAudioExtractor.getSampleFlags();
            newMediaMuxer.writeSampleData(currentAudioMuxerTrackIndex, buffer, audioBufferInfo);
            currentAudioExtractor.advance();
        }

        // stop finishes the MP4 file. It sits inside the try, so a failure here still reaches
        // finally and no success is reported.
        newMediaMuxer.stop();
        } finally {
            currentVideoExtractor.release();
            currentAudioExtractor.release();
            if (newMediaMuxer != null) newMediaMuxer.release();
        }

        // Reached only when every step above completed without throwing.
        if(listener != null) listener.muxSucceed(outPath);
    }

    @Override
    public void run() {
        try {
            startMux();
        } catch (Exception e) {
            if(listener != null) listener.muxFail();
        }
    }

    /**
     * State for startMux2, which keeps the muxer and extractors in fields rather than locals.
     */
    private MediaMuxer mMediaMuxer;
    private MediaExtractor mVideoExtractor;
    private MediaExtractor mAudioExtractor;
    private void startMux2(String outPath, String videoInputPath, String audioInputPath, VideoCodecListener listener) throws Exception{
        mMediaMuxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        //初始化视频的媒体信息
        mVideoExtractor = new MediaExtractor();
        mVideoExtractor.setDataSource(videoInputPath);
        mAudioExtractor = new MediaExtractor();
        mAudioExtractor.setDataSource(audioInputPath);

        int videoTempTrack = -1;
        int fps = 0;
        //根据媒体类型，配置到合成器中
        for(int i = 0; i < mVideoExtractor.getTrackCount(); i++){
            MediaFormat mediaFormat = mVideoExtractor.getTrackFormat(i);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            if(mime.startsWith("video/")){
                fps = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                mVideoExtractor.selectTrack(i);
                videoTempTrack = mMediaMuxer.addTrack(mediaFormat);
            }
        }
        if(videoTempTrack == -1){
            listener.muxFail();
            return;
        }

        int audioTempTrack = -1;
        for(int i = 0; i < mAudioExtractor.getTrackCount(); i++){
            MediaFormat mediaFormat = mAudioExtractor.getTrackFormat(i);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            if(mime.startsWith("audio/")){
                mAudioExtractor.selectTrack(i);
                audioTempTrack = mMediaMuxer.addTrack(mediaFormat);
            }
        }
        if(audioTempTrack == -1){
            listener.muxFail();
            return;
        }

        mMediaMuxer.start();

        //开始复制视频信息
        MediaCodec.BufferInfo videosBufferInfo = new MediaCodec.BufferInfo();
        videosBufferInfo.presentationTimeUs = 0;
        // Fixed 500 KiB buffer, used for both video and audio samples.
        ByteBuffer videoDataBuffer = ByteBuffer.allocate(500 * 1024);
        for(;;){
            int videoDataSize = mVideoExtractor.readSampleData(videoDataBuffer, 0);
            if(videoDataSize < 0)
                break;
            mVideoExtractor.advance();
            videosBufferInfo.offset = 0;
            videosBufferInfo.size = videoDataSize;
            videosBufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
            // The timestamp moves forward by one frame period before each write, so the first
            // frame lands at one period, not 0. At 30 fps that is 1000000 / 30 = 33333 µs per
            // frame (integer division). Every sample is also flagged as a key frame.
            videosBufferInfo.presentationTimeUs += 1000 * 1000 / fps;//计算下一帧的signalpts
            mMediaMuxer.writeSampleData(videoTempTrack, videoDataBuffer, videosBufferInfo);
        }
        mVideoExtractor.release();

        //开始复制音频信息
        MediaCodec.BufferInfo audiosBufferInfo = new MediaCodec.BufferInfo();
        audiosBufferInfo.presentationTimeUs = 0;
        // Skips a leading sync sample, then reads two samples to measure the gap between their
        // timestamps. These samples are consumed and not written.
        mAudioExtractor.readSampleData(videoDataBuffer, 0);
        if(mAudioExtractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC){
            mAudioExtractor.advance();
        }
        mAudioExtractor.readSampleData(videoDataBuffer, 0);
        long firstAudioPts = mAudioExtractor.getSampleTime();
        mAudioExtractor.advance();
        mAudioExtractor.readSampleData(videoDataBuffer, 0);
        long SecondAudioPts = mAudioExtractor.getSampleTime();
        mAudioExtractor.advance();
        // Example: sample times 0 and 21333 µs give a step of 21333 µs, which is added to the
        // running timestamp before each later audio sample is written.
        long audioClip = Math.abs(firstAudioPts - SecondAudioPts);

        for(;;){
            int audioDataSize = mAudioExtractor.readSampleData(videoDataBuffer, 0);
            if(audioDataSize < 0)
                break;
            mAudioExtractor.advance();
            audiosBufferInfo.offset = 0;
            audiosBufferInfo.size = audioDataSize;
            audiosBufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
            audiosBufferInfo.presentationTimeUs += audioClip;
            mMediaMuxer.writeSampleData(audioTempTrack, videoDataBuffer, audiosBufferInfo);
        }
        mAudioExtractor.release();
        //结束操作
        mMediaMuxer.stop();
        mMediaMuxer.release();
        listener.muxSucceed(outPath);
    }
}
