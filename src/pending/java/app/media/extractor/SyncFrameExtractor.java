/*
 * Container extractor for audio framed by a two-byte sync word. sniff skips leading ID3 tags and
 * accepts the input only after four consecutive frames. init opens one track and declares seeking
 * unsupported. read pushes raw chunks into a SyncFrameReader, which does the parsing. seek clears
 * started, so the next read restarts the reader's time at zero.
 */
package app.media.extractor;

import app.db.DefaultExtractorFactory;
import app.media.audio.AudioFrameSizes;
import app.media.container.ContainerExtractor;
import app.media.container.SeekInfo;
import app.media.container.SeekTarget;
import app.media.container.StreamInput;
import app.media.container.StreamOutput;
import app.media.util.ByteReader;
import app.util.StringConcat;

import java.io.IOException;

public final class SyncFrameExtractor implements ContainerExtractor {
    public final SyncFrameReader reader = new SyncFrameReader(null);
    public final ByteReader buffer = new ByteReader(2786);

    public boolean started;

    static {
        // Reading a non-constant static field forces DefaultExtractorFactory to initialize
        // whenever this class does.
        DefaultExtractorFactory extractorFactory = DefaultExtractorFactory.INSTANCE;
    }

    @Override
    public void init(StreamOutput output) {
        SyncFrameReader reader = this.reader;
        reader.trackId = StringConcat.build("".length() + 11, "", 0);
        reader.output = output.track(0, 1);
        output.finishTracks();
        output.setSeekInfo(new SeekInfo.Unsupported(-9223372036854775807L, 0L));
    }

    @Override
    public void seek(long position, long timeUs) {
        started = false;
        reader.reset();
    }

    @Override
    public boolean sniff(StreamInput input) throws IOException {
        ByteReader scratch = new ByteReader(10);
        int peekedId3Bytes = 0;

        // Skip leading ID3 tags.
        while (true) {
            // Ten bytes is the size of an ID3v2 header: the three-byte marker, two version bytes,
            // a flags byte and a four-byte synchsafe size.
            input.peek(scratch.data, 0, 10);
            scratch.setPosition(0);
            int ch = scratch.readUInt24();
            if (ch != 4801587) break;
            // Skips the version and flags bytes so that the next read is the size.
            scratch.skip(3);
            int id3Size = scratch.readSynchsafe();
            // The size excludes the 10-byte header. For example, a size of 1000 adds 1010.
            peekedId3Bytes += id3Size + 10;
            input.skipPeek(id3Size);
        }

        // The last peek reached into non-tag data, so the scan rewinds and skips only the tag
        // bytes.
        input.resetPeek();
        input.skipPeek(peekedId3Bytes);

        // Require four consecutive sync frames within the first 8192 bytes after the tags.
        int readBytes = peekedId3Bytes;
        int validFrameCount = 0;
        while (true) {
            input.peek(scratch.data, 0, 6);
            scratch.setPosition(0);
            int frameSync = scratch.readUShort();
            if (frameSync != 2935) {
                input.resetPeek();
                // Resynchronizes one byte later. Because readBytes includes the tag bytes, three
                // misses after 1010 tag bytes start peeking 3 bytes past the tags.
                readBytes++;
                if (readBytes - peekedId3Bytes >= 8192) {
                    return false;
                }
                input.skipPeek(readBytes);
                // Frames must be consecutive, so a miss discards the earlier matches.
                validFrameCount = 0;
            } else {
                validFrameCount = validFrameCount + 1;
                // The fourth sync word is accepted without computing its size.
                if (validFrameCount >= 4) {
                    return true;
                }
                int frameSize;
                byte[] frameHeader = scratch.data;
                if (frameHeader.length < 6) {
                    frameSize = -1;
                } else {
                    // If the top five bits of byte 5 exceed 10, the size is an 11-bit count of
                    // 2-byte words. For example, low bits 1 and byte 0x10 give (256+16+1)*2=546
                    // bytes. Otherwise byte 4 is looked up.
                    boolean extendedFrame = (frameHeader[5] & 0xF8) >> 3 > 10;
                    frameSize = extendedFrame
                            ? (((frameHeader[2] & 7) << 8 | frameHeader[3] & 0xFF) + 1) * 2
                            : AudioFrameSizes.compute((frameHeader[4] & 0xC0) >> 6, frameHeader[4] & 0x3F);
                }

                if (frameSize == -1) {
                    return false;
                }
                // The six header bytes are already peeked.
                input.skipPeek(frameSize - 6);
            }
        }
    }

    @Override
    public int read(StreamInput input, SeekTarget seekPosition) throws IOException {
        int bytesRead = input.read(buffer.data, 0, 2786);
        if (bytesRead == -1) {
            return -1;
        }
        buffer.setPosition(0);
        // The limit keeps consume from reading stale bytes left over from a larger earlier chunk.
        buffer.setLimit(bytesRead);
        if (!started) {
            // This runs only on the first read after construction or seek.
            reader.timeUs = 0L;
            started = true;
        }
        reader.consume(buffer);
        return 0;
    }

    @Override
    public void release() {
    }
}
