/*
 * Copies or decodes the tracks of media files with MediaExtractor, writing them either straight
 * into a new MPEG-4 file through MediaMuxer or through a MediaCodec decoder into raw PCM bytes.
 * Every method is static and opens, uses and releases its own extractors, muxer or codec, so calls
 * share no state. Copying methods select a track, add its format to the muxer, start the muxer,
 * then loop readSampleData, writeSampleData and advance until the extractor returns a negative
 * size. Decoding methods feed compressed samples into the codec's input buffers and copy each
 * output buffer to a file until the end-of-stream flag comes out.
 */
package com.telmetia.celebritycam.utils;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Holds only static helpers and no fields, so nothing carries over from one call to the next.
 */
public class MediaUtil {

    /**
     * 分离视频的视频数据，输出为只含视频轨道的mp4
     *
     * @param paths 原视频路径
     * @return 输出文件的路径
     * @throws IOException MediaExtractor和MediaMuxer初始化失败
     */
    public static String extractMedia(Context context, String paths) throws IOException {
        MediaExtractor mediaExtractor = new MediaExtractor(); //用于读取媒体文件的工具类
        mediaExtractor.setDataSource(paths);
        int trackCount = mediaExtractor.getTrackCount();      //获取总的轨道数
        // The output path is the same on every call, so each run writes to change/output_video.mp4
        // under the app's external "video" directory.
        File mFile = new File(context.getExternalFilesDir("video").getAbsolutePath() + "/change/output_video.mp4");
        // createNewFile runs only when the parent directory had to be made; otherwise the muxer
        // opens the path itself.
        if (!mFile.getParentFile().exists()) {
            mFile.getParentFile().mkdirs();
            mFile.createNewFile();
        }
        // 根据输出视频的格式创建MediaMuxer
        MediaMuxer mediaMuxer = new MediaMuxer(mFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        Log.e("output_video.mp4", mFile.getAbsolutePath());
        //视频帧率
        int video_frame_rate = 0;
        int videoTrack = 0;
        int maxInputSize = 0;
        //找到第一个视频轨道
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = mediaExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);

            if (mime.startsWith("video/")) {
                mediaExtractor.selectTrack(i);                                  //选中目标轨道
                // Both keys must be in the track format, because getInteger is called here without
                // a default value.
                maxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                video_frame_rate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                // addTrack has to come before mediaMuxer.start(), which MediaMuxer requires.
                videoTrack = mediaMuxer.addTrack(format);
                break;
            }
        }
        ByteBuffer videoData = ByteBuffer.allocate(maxInputSize);            //创建一个装载帧的地方
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();                                   //用来记录帧数据的Meta
        // The muxer is started only after its single track has been added, and before any sample
        // is written.
        mediaMuxer.start();
        // offset stays 0, so each sample overwrites the buffer from its start, and the buffer must
        // hold the largest sample.
        int offset = 0;
        for (; ; ) {
            // readSampleData returns a negative size once the selected track has no more samples,
            // which ends the loop.
            int sampleSize = mediaExtractor.readSampleData(videoData, offset);  //读取一帧的数据存在数据对应的视频队列中，并返回帧的大小
            if (sampleSize < 0) {
                break;
            }
            info.size = sampleSize;                                             //记录帧大小
            info.offset = offset;                                               //记录偏移
            info.flags = mediaExtractor.getSampleFlags();                       //沿用提取器的标志，只有同步帧标记为关键帧
            // The extractor's own timestamps are replaced by evenly spaced ones: at 30 fps the
            // step is 1000000 / 30 = 33333 µs in integer division, so the first frame gets 33333
            // and the second 66666. This needs a non-zero frame rate.
            info.presentationTimeUs += 1000 * 1000 / video_frame_rate;          //按帧率累加这帧的显示时间（微秒）
            mediaMuxer.writeSampleData(videoTrack, videoData, info);            //把视频信息写入到缓存区
            mediaExtractor.advance();                                           //跳转下一帧
        }
        // stop() finishes the MP4 file before the extractor and muxer are released.
        mediaMuxer.stop();
        mediaExtractor.release();
        mediaMuxer.release();
        Log.e("TAG", "finish");
        return mFile.getAbsolutePath();

    }

    /**
     * Copies the first audio track of path, unchanged and with its own timestamps, into
     * change/output_audio.aac, written in the MPEG-4 container format. It returns the output path
     * even when the source has no audio track.
     */
    public static String extractAudio(Context context, String path) throws IOException {
        MediaExtractor mMediaExtractor = new MediaExtractor();
        mMediaExtractor.setDataSource(path);
        int trackCount = mMediaExtractor.getTrackCount();

        File mFile = new File(context.getExternalFilesDir("video").getAbsolutePath() + "/change/output_audio.aac");
        // A missing directory is created; an existing output file is deleted and made again, so
        // the result starts empty.
        if (!mFile.getParentFile().exists()) {
            mFile.getParentFile().mkdirs();
            mFile.createNewFile();
        } else {
            mFile.delete();
            mFile.createNewFile();
        }
        Log.e("output_audios", mFile.getAbsolutePath());

        MediaMuxer mediaMuxer = new MediaMuxer(mFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = mMediaExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Only the first audio track is handled, because the method returns from inside this
            // branch.
            if (mime.startsWith("audio/")) {
                int audioTrack = mediaMuxer.addTrack(format);
                mMediaExtractor.selectTrack(i);
                // The muxer starts right after its one track is added, so the output has exactly
                // one track.
                mediaMuxer.start();

                int MaxAudioBuff = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                ByteBuffer outputBuff = ByteBuffer.allocate(MaxAudioBuff);
                MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
                // readSampleData does not advance the extractor. If the first sample's flags equal
                // SAMPLE_FLAG_SYNC, advance() moves past it and it is never written; otherwise the
                // loop below reads that same sample again and writes it.
                mMediaExtractor.readSampleData(outputBuff, 0);
                if (mMediaExtractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC) {
                    mMediaExtractor.advance();//关键帧就跳过
                }
                while (true) {
                    int readSampleCount = mMediaExtractor.readSampleData(outputBuff, 0);
                    Log.e("hero", "---读取音频数据，当前读取到的大小-----：：：" + readSampleCount);
                    if (readSampleCount < 0) {
                        break;
                    }
                    mBufferInfo.size = readSampleCount;
                    mBufferInfo.flags = mMediaExtractor.getSampleFlags();
                    mBufferInfo.offset = 0;
                    // Timestamps come from the extractor as they are, unlike extractMedia, which
                    // rebuilds them from the frame rate.
                    mBufferInfo.presentationTimeUs = mMediaExtractor.getSampleTime();
                    Log.e("hero", "----写入音频数据---当前的时间戳：：：" + mMediaExtractor.getSampleTime());
                    mediaMuxer.writeSampleData(audioTrack, outputBuff, mBufferInfo);
                    mMediaExtractor.advance();
                }
                mediaMuxer.release();
                mMediaExtractor.release();
                return mFile.getAbsolutePath();
            }
        }
        // Reached only when no track's MIME type starts with "audio/"; no track was ever added to
        // the muxer.
        mediaMuxer.release();
        mMediaExtractor.release();
        return mFile.getAbsolutePath();
    }

    /**
     * Decodes the first audio track of path into raw PCM bytes written to pcmPath, and returns
     * that track's compressed input format (not the decoder's output format), or null when there
     * is no audio track.
     */
    public static MediaFormat audioToPCM(Context context, String path, String pcmPath) throws IOException {
        //初始化音频提取器
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        FileOutputStream fos = new FileOutputStream(new File(pcmPath));

        MediaFormat oriMediaFormat = null;
        MediaCodec mediaCodec = null;

        int trackCount = extractor.getTrackCount();
        int audioTrackIndex = -1;
        for (int i = 0; i < trackCount; i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                oriMediaFormat = trackFormat;
                audioTrackIndex = i;
                break;
            }
        }
        if (oriMediaFormat == null) {
            Log.e("Json", "format is null");
            extractor.release();
            fos.close();
            return null;
        }
        String mime_type = oriMediaFormat.getString(MediaFormat.KEY_MIME);
        if (mime_type.startsWith("audio")) {
            extractor.selectTrack(audioTrackIndex);
            // The decoder is picked by the track's MIME type and configured with the source
            // format, with no surface, no crypto and no flags.
            mediaCodec = MediaCodec.createDecoderByType(mime_type);
            mediaCodec.configure(oriMediaFormat, null, null, 0);
        }

        if (mediaCodec == null) {
            Log.e("Json", "can't create mediacodec");
            extractor.release();
            fos.close();
            return null;
        }
        // start() must come before the buffer arrays are fetched and before any dequeue call.
        mediaCodec.start();
        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo inputInfo = new MediaCodec.BufferInfo();
        FileOutputStream pcmStream = new FileOutputStream(new File(pcmPath));

        boolean outputDone = false;
        boolean inputDone = false;
        // Each pass first fills every free input buffer, then drains output until the decoder
        // reports INFO_TRY_AGAIN_LATER. Both steps use a zero timeout, so the loop repeats without
        // waiting until the end-of-stream output shows up.
        while (!outputDone) {
            // 把输入数据填满所有可用的输入缓冲区
            if (!inputDone) {
                // Up to inputBuffers.length dequeues are tried per pass; a negative index only
                // means no input buffer is free right now.
                for (int i = 0; i < inputBuffers.length; i++) {
                    int inputIndex = mediaCodec.dequeueInputBuffer(0);
                    if (inputIndex >= 0) {
                        ByteBuffer buffer = inputBuffers[inputIndex];
                        buffer.clear();
                        int sampleSize = extractor.readSampleData(buffer, 0);
                        if (sampleSize < 0) {
                            // An empty buffer flagged END_OF_STREAM tells the decoder that input
                            // is finished, and inputDone stops any more feeding.
                            mediaCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            inputInfo.offset = 0;
                            inputInfo.size = sampleSize;
                            inputInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                            // The extractor's timestamp for this sample is passed on as the
                            // sample's presentation time.
                            inputInfo.presentationTimeUs = extractor.getSampleTime();
                            Log.e("hero", "往解码器写入数据---当前帧的时间戳----" + inputInfo.presentationTimeUs);
                            mediaCodec.queueInputBuffer(inputIndex, inputInfo.offset, sampleSize,
                                    inputInfo.presentationTimeUs, 0);
                            extractor.advance();
                        }
                    }
                }
            }

            // 取出所有已解码的输出数据
            boolean drained = false;
            while (!drained) {
                int outputIndex = mediaCodec.dequeueOutputBuffer(info, 0);
                if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    drained = true;
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Older API levels hand out new output buffer arrays, so the cached array has
                    // to be replaced before it is indexed again.
                    outputBuffers = mediaCodec.getOutputBuffers();
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The new output format is read but not kept; the method still returns the
                    // source track's format.
                    mediaCodec.getOutputFormat();
                } else if (outputIndex >= 0) {
                    ByteBuffer buf;
                    // From Lollipop on, the buffer comes from getOutputBuffer(index); older levels
                    // index the cached array.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        buf = mediaCodec.getOutputBuffer(outputIndex);
                    } else {
                        buf = outputBuffers[outputIndex];
                    }
                    // Exactly info.size bytes of decoded PCM are copied out of the buffer and
                    // appended to the file.
                    final byte[] chunk = new byte[info.size];
                    buf.get(chunk); // Read the buffer all at once
                    buf.clear();
                    pcmStream.write(chunk);
                    pcmStream.flush();
                    Log.e("hero", "---释放输出流缓冲区----:::" + outputIndex);
                    // The buffer goes back to the codec after its bytes are copied; buffers that
                    // are not returned would leave the decoder without room for output.
                    mediaCodec.releaseOutputBuffer(outputIndex, false);
                    // The output buffer carrying END_OF_STREAM ends both loops, and the extractor
                    // and codec are released here.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        extractor.release();
                        mediaCodec.stop();
                        mediaCodec.release();
                        drained = true;
                        outputDone = true;
                    }
                }
            }
        }
        pcmStream.close();
        fos.close();
        Log.e("Json", "转码成功路径为 pcm path=" + pcmPath);
        return oriMediaFormat;
    }


    /**
     * Variant that waits up to 10 ms for each input buffer and for one output per pass.
     */
    public static MediaFormat extractAudioToPCM(Context context, String input, String output) throws IOException {
        MediaExtractor audioExtractor = new MediaExtractor();
        audioExtractor.setDataSource(input);
        FileOutputStream fos = new FileOutputStream(new File(output));

        MediaFormat format = null;
        int track_index = -1;
        MediaCodec mediaCodec = null;

        for (int i = 0; i < audioExtractor.getTrackCount(); i++) {
            MediaFormat trackFormat = audioExtractor.getTrackFormat(i);
            if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                format = trackFormat;
                track_index = i;
                break;
            }
        }

        if (format == null) {
            Log.e("Json", "format is null");
            audioExtractor.release();
            fos.close();
            return null;
        }

        String mime_type = format.getString(MediaFormat.KEY_MIME);
        if (mime_type.startsWith("audio")) {
            audioExtractor.selectTrack(track_index);
            mediaCodec = MediaCodec.createDecoderByType(mime_type);
            mediaCodec.configure(format, null, null, 0);
        }
        if (mediaCodec == null) {
            Log.e("Json", "can't create mediacodec");
            audioExtractor.release();
            fos.close();
            return null;
        }

        mediaCodec.start();

        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        boolean inputDone = false;
        // Runs until an output buffer carries END_OF_STREAM; the only way out is the return inside
        // that check or an exception.
        while (true) {
            // Waits up to 10 ms for a free input buffer. None is taken once end of stream has been
            // queued.
            int j = inputDone ? -1 : mediaCodec.dequeueInputBuffer(10000);
            // j is negative when input is already finished or no input buffer came free within the
            // 10 ms wait.
            if (j >= 0) {
                ByteBuffer buffer = inputBuffers[j];
                int sampleSize = audioExtractor.readSampleData(buffer, 0);
                if (sampleSize < 0) {
                    // An empty buffer flagged END_OF_STREAM marks the end of input; inputDone then
                    // stops further input dequeues.
                    mediaCodec.queueInputBuffer(j, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputDone = true;
                } else {
                    mediaCodec.queueInputBuffer(j, 0, sampleSize, audioExtractor.getSampleTime(), 0);
                    audioExtractor.advance();
                }
            }
            // One output dequeue follows each pass, waiting up to 10 ms, so a decoder that needs
            // more input first, or still holds output after end of stream, never blocks the loop.
            int index = mediaCodec.dequeueOutputBuffer(bufferInfo, 10000);
            switch (index) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    outputBuffers = mediaCodec.getOutputBuffers();
                    break;
                default:
                    // Reached for every index of 0 or more, since the three INFO_ constants are
                    // negative; the buffer comes from the cached array on every API level.
                    ByteBuffer buf = outputBuffers[index];
                    final byte[] chunk = new byte[bufferInfo.size];
                    buf.get(chunk); // Read the buffer all at once
                    buf.clear(); // ** MUST DO!!! OTHERWISE THE NEXT TIME YOU GET THIS SAME BUFFER BAD THINGS WILL HAPPEN

                    try {
                        fos.write(chunk);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A write failure is printed and then rethrown, so the caller gets the
                        // IOException.
                        throw e;
                    }

                    mediaCodec.releaseOutputBuffer(index, false);
                    break;
            }

            // Decoding ends at the output flagged END_OF_STREAM.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.e("Json", "转码成功++++++++++++++");
                mediaCodec.release();
                audioExtractor.release();
                fos.close();
                Log.e("Json", "转码成功路径为 pcm path=" + output);
                return format;
            }
        }
    }

    /**
     * 合成视频和音乐
     *
     * @param path      视频的文件路径
     * @param videopath 音频来源的文件路径
     * @throws IOException MediaExtractor和MediaMuxer初始化失败
     */
    public static String combineVideo(Context context, String path, String videopath) throws IOException {

        File videoFile = new File(path);
        File audioFile = new File(videopath);
        // The result always goes to output.mp4 directly under the app's external "video"
        // directory.
        String savePath = context.getExternalFilesDir("video").getAbsolutePath() + "/output.mp4";
        File mFile = new File(savePath);
        if (!mFile.exists()) {
            mFile.createNewFile();
        }
        Log.e("output.mp4", mFile.getAbsolutePath());
        //使用muxer合并视频+解析出来的音频
        MediaMuxer muxer = new MediaMuxer(mFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        MediaExtractor videoExtractor = new MediaExtractor();
        videoExtractor.setDataSource(videoFile.getAbsolutePath());

        int videoTrackIndex = 0;
        int videoFPS = 0;  //视频生成的FPS
        int bufferSize = 1024 * 100;  // at least 100 KB, more when a video sample can be larger

        // There is no break, so every video track is selected and added to the muxer, and
        // videoTrackIndex keeps the last one.
        for (int i = 0; i < videoExtractor.getTrackCount(); i++) {
            MediaFormat videoFormat = videoExtractor.getTrackFormat(i);
            if (videoFormat.getString(MediaFormat.KEY_MIME).startsWith("video")) {
                videoExtractor.selectTrack(i);
                videoFPS = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                if (videoFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    // For example, a max input size of 150000 raises the buffer to 150000 bytes,
                    // while 80000 leaves it at 102400.
                    bufferSize = Math.max(bufferSize, videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
                videoTrackIndex = muxer.addTrack(videoFormat);
            }
        }

        MediaExtractor audioExtractor = new MediaExtractor();
        audioExtractor.setDataSource(audioFile.getAbsolutePath());
        int audioTrackIndex = 0;
        int timeScale = 0;  //相邻两帧音频的时间间隔
        for (int i = 0; i < audioExtractor.getTrackCount(); i++) {
            MediaFormat audioFormat = audioExtractor.getTrackFormat(i);
            if (audioFormat.getString(MediaFormat.KEY_MIME).startsWith("audio")) {
                // A separate 100 KB buffer is used only for this probe of the first two audio
                // samples.
                ByteBuffer buffer = ByteBuffer.allocate(1024 * 100);
                audioExtractor.selectTrack(i);
                audioExtractor.readSampleData(buffer, 0);
                long sampleTime = audioExtractor.getSampleTime();
                audioExtractor.advance();
                // The gap between the first two sample times becomes the fixed step for every
                // audio timestamp; for example, samples at 0 and 23219 µs give a step of 23219.
                timeScale = (int) Math.abs(audioExtractor.getSampleTime() - sampleTime);
                // 重新选中轨道，从头开始读取
                audioExtractor.unselectTrack(i);
                audioExtractor.selectTrack(i);
                audioTrackIndex = muxer.addTrack(audioFormat);
            }
        }

        // The muxer is started only after both tracks have been added.
        muxer.start();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        bufferInfo.presentationTimeUs = 0;
        // One buffer serves both tracks, sized for the largest video sample and at least 100 KB.
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        // All video samples are written first, and then all audio samples, each track with its own
        // timestamp counter.
        while (true) {
            int videoSampleSize = videoExtractor.readSampleData(buffer, 0);
            // A size of zero or less ends the loop, so an empty sample stops the copy just as end
            // of stream does.
            if (videoSampleSize <= 0) {
                break;
            }
            bufferInfo.offset = 0;
            bufferInfo.size = videoSampleSize;
            bufferInfo.flags = videoExtractor.getSampleFlags();
            // Same rebuilt timing as extractMedia: 25 fps gives steps of 40000 µs, so the frames
            // land at 40000, 80000 and so on. This needs a non-zero videoFPS.
            bufferInfo.presentationTimeUs += 1000 * 1000 / videoFPS;
            muxer.writeSampleData(videoTrackIndex, buffer, bufferInfo);
            videoExtractor.advance();
        }

        MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
        audioBufferInfo.presentationTimeUs = 0;
        while (true) {
            // Audio reuses the video buffer, so every audio sample has to fit in bufferSize.
            int audioSampleSize = audioExtractor.readSampleData(buffer, 0);
            if (audioSampleSize <= 0) {
                break;
            }
            audioBufferInfo.offset = 0;
            audioBufferInfo.size = audioSampleSize;
            audioBufferInfo.flags = audioExtractor.getSampleFlags();
            // With a 23219 µs step, audio samples land at 23219, 46438 and so on, whatever their
            // times were in the source.
            audioBufferInfo.presentationTimeUs += timeScale;
            muxer.writeSampleData(audioTrackIndex, buffer, audioBufferInfo);
            audioExtractor.advance();
        }
        videoExtractor.release();
        audioExtractor.release();
        muxer.release();
        return mFile.getAbsolutePath();
    }

    /**
     * Writes to destPath the audio of videoPath between frameTime and frameTime plus the duration
     * of picturePath's video track, shifted to start at zero, together with that video track.
     * frameTime is compared with extractor sample times, so it is in microseconds.
     */
    public static void combineVideos(String videoPath, long frameTime, String picturePath, File destPath) throws IOException {
        long duration = 0;
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor pictureExtractor = new MediaExtractor();
        MediaMuxer muxer = new MediaMuxer(destPath.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        videoExtractor.setDataSource(videoPath);
        int audioTrackIndex = -1;
        int audioMaxInputSize = 0;
        int aMuxerVideoTrack = -1;
        int aMuxerAudioTrack = -1;
        // 设置音频轨道
        for (int i = 0; i < videoExtractor.getTrackCount(); i++) {
            MediaFormat format = videoExtractor.getTrackFormat(i);
            String mimeType = format.getString(MediaFormat.KEY_MIME);
            if (mimeType.startsWith("audio/")) {
                aMuxerAudioTrack = muxer.addTrack(format);
                audioMaxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                audioTrackIndex = i;
            }
        }
        pictureExtractor.setDataSource(picturePath);
        int pictureTrackIndex = -1;
        int videoMaxInputSize = 0;
        int videoFPS = 0;  //视频生成的FPS
        for (int i = 0; i < pictureExtractor.getTrackCount(); i++) {
            MediaFormat format = pictureExtractor.getTrackFormat(i);
            String mimeType = format.getString(MediaFormat.KEY_MIME);
            if (mimeType.startsWith("video/")) {
                aMuxerVideoTrack = muxer.addTrack(format);
                videoMaxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                videoFPS = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                // KEY_DURATION is in microseconds and sets the length of the audio window cut
                // below.
                duration = format.getLong(MediaFormat.KEY_DURATION);
                pictureTrackIndex = i;
            }
        }
        // Both tracks are added before start(), which the muxer requires before writeSampleData.
        muxer.start();

        // 写入音频数据
        videoExtractor.selectTrack(audioTrackIndex);

        MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
        ByteBuffer dst = ByteBuffer.allocate(audioMaxInputSize);
        while (true) {
            int audioSize = videoExtractor.readSampleData(dst, 0);
            if (audioSize < 0) {
                videoExtractor.unselectTrack(audioTrackIndex);
                break;
            } else {
                long sampleTime = videoExtractor.getSampleTime();
                // Samples before frameTime are skipped without being written. For example, with
                // frameTime 2000000 and a duration of 5000000, only samples from 2.0 s to 7.0 s
                // are kept, and they are written at 0 to 5000000 µs.
                if (sampleTime < frameTime) {
                    videoExtractor.advance();
                    continue;
                }
                // The loop stops at the first sample after the window, so later audio is never
                // read.
                if (sampleTime > (frameTime + duration)) {
                    break;
                }
                audioInfo.size = audioSize;
                audioInfo.offset = 0;
                audioInfo.flags = videoExtractor.getSampleFlags();
                audioInfo.presentationTimeUs = sampleTime - frameTime;
                muxer.writeSampleData(aMuxerAudioTrack, dst, audioInfo);
                videoExtractor.advance();
            }
        }

        pictureExtractor.selectTrack(pictureTrackIndex);
        MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
        ByteBuffer vDst = ByteBuffer.allocate(videoMaxInputSize);
        while (true) {
            int videoSize = pictureExtractor.readSampleData(vDst, 0);
            if (videoSize < 0) {
                pictureExtractor.unselectTrack(pictureTrackIndex);
                Log.e("合并完成", "合并完成");
                break;
            } else {
                videoInfo.size = videoSize;
                videoInfo.offset = 0;
                videoInfo.flags = pictureExtractor.getSampleFlags();
                // videoInfo starts with a presentation time of 0, so the first frame lands one
                // frame step in, for example 33333 µs at 30 fps.
                videoInfo.presentationTimeUs += (1000 * 1000 / videoFPS);
                muxer.writeSampleData(aMuxerVideoTrack, vDst, videoInfo);
                pictureExtractor.advance();
            }
        }
        videoExtractor.release();
        pictureExtractor.release();
        muxer.release();
    }

}
