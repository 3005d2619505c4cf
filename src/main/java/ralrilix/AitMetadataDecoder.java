/*
 * Decodes a DVB application information table section (table_id 0x74) into Metadata holding one
 * AppInfoTable per application. The decoder reads the section length, skips the header and common
 * descriptors, then walks each application's descriptor loop. An HTTP transport descriptor (0x02)
 * yields a base URL and descriptor 0x15 yields an initial path. Only applications that have both
 * produce an entry, and a wrong table id or no entries returns null.
 */
package ralrilix;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.dvbsi.AppInfoTable;

import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.metadata.SimpleMetadataDecoder;
import com.google.android.exoplayer2.util.ParsableBitArray;
import com.google.common.base.Charsets;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;


public final class AitMetadataDecoder extends SimpleMetadataDecoder {

  @Override
  public Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer buffer) {
    if (buffer.get() != 0x74) {
      // table_id
      return null;
    }

    // Bits are read from array index 0, so the table_id byte already consumed by get() is read
    // again and covered by the first 12 skipped bits.
    ParsableBitArray data = new ParsableBitArray(buffer.array(), buffer.limit());
    data.skipBits(12);
    int sectionLength = data.readBits(12);
    // After the 12-bit length the byte position is 3, so a section length of 100 puts the loop end
    // at 3 + 100 - 4 = 99, which excludes the CRC.
    int remainingSectionLength = data.getBytePosition() + sectionLength - 4; // Decrement by the length of the CRC_32 field.
    data.skipBits(44);

    int commonDescriptorLength = data.readBits(12);
    data.skipBytes(commonDescriptorLength);
    data.skipBits(16);

    List<AppInfoTable> appInfoTables = new ArrayList<>();
    while (data.getBytePosition() < remainingSectionLength) {
      data.skipBits(48);
      // The 8 bits after the 48 skipped bits are what is stored as applicationId in the resulting
      // entry.
      int applicationId = data.readBits(8);

      data.skipBits(4);
      int applicationDescriptorLoopLength = data.readBits(12);
      int nextLoopEndPosition = data.getBytePosition() + applicationDescriptorLoopLength;

      String baseUrl = null;
      String initialPath = null;
      while (data.getBytePosition() < nextLoopEndPosition) {
        int descriptorType = data.readBits(8);
        int descriptorLength = data.readBits(8);
        int nextDescriptorEndPosition = data.getBytePosition() + descriptorLength;

        if (descriptorType == 0x02) {
          int protocolId = data.readBits(16);
          data.skipBits(8);
          if (protocolId == 3) { // Protocol_id for HTTP
            // Each URL is a length-prefixed ASCII string followed by a count of length-prefixed
            // extensions that are skipped; when several URLs are present, the last one wins.
            while (data.getBytePosition() < nextDescriptorEndPosition) {
              int urlLength = data.readBits(8);
              Charset charset = Charsets.US_ASCII;
              byte[] urlBytes = new byte[urlLength];
              data.readBytes(urlBytes, 0, urlLength);
              baseUrl = new String(urlBytes, charset);
              int extLength = data.readBits(8);
              for (int extBaseIndex = 0; extBaseIndex < extLength; extBaseIndex++) {
                data.skipBytes(data.readBits(8));
              }
            }
          }
        } else if (descriptorType == 0x15) {
          Charset charset = Charsets.US_ASCII;
          byte[] pathBytes = new byte[descriptorLength];
          data.readBytes(pathBytes, 0, descriptorLength);
          initialPath = new String(pathBytes, charset);
        }
        // Jumping to the descriptor's end in bits skips whatever a branch left unread, including
        // unknown types and non-HTTP protocols.
        data.setPosition(8 * nextDescriptorEndPosition);
      }
      data.setPosition(8 * nextLoopEndPosition);

      if (baseUrl != null && initialPath != null) {
        // An empty path gives the base URL alone; otherwise a 10-char base and a 6-char path join
        // into a 16-char URL.
        appInfoTables.add(new AppInfoTable(applicationId, initialPath.length() != 0 ? baseUrl.concat(initialPath) : new String(baseUrl)));
      }
    }

    return appInfoTables.isEmpty() ? null : new Metadata(appInfoTables);
  }
}
