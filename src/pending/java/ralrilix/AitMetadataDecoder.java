package ralrilix;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.dvbsi.AppInfoTable;

import gb.d_2;
import gb.f_2;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import ua.a0_2;

/**
 * Decodes a DVB application information table section into one AppInfoTable for each application
 * that has both a URL and a path.
 */
public final class AitMetadataDecoder extends f_2 {

  @Override
  public Metadata b(d_2 inputBuffer, ByteBuffer buffer) {
    // 0x74 is the table_id of an application information table; any other table yields null.
    if (buffer.get() != 0x74) {
      // table_id
      return null;
    }

    a0_2 data = new a0_2(buffer.array(), buffer.limit(), 1);
    data.s(12);
    int sectionLength = data.i(12);
    // Example: a section length of 100 means 96 bytes of body follow the length field before the
    // CRC.
    int remainingSectionLength = data.f() + sectionLength - 4; // Decrement by the length of the CRC_32 field.
    data.s(44);

    int commonDescriptorLength = data.i(12);
    data.t(commonDescriptorLength);
    data.s(16);

    List<AppInfoTable> appInfoTables = new ArrayList<>();
    // Stopping at the CRC keeps its 4 bytes from being read as another application.
    while (data.f() < remainingSectionLength) {
      data.s(48);
      int applicationId = data.i(8);

      data.s(4);
      int applicationDescriptorLoopLength = data.i(12);
      // Descriptor and loop ends are recorded before reading, so unknown or partly read
      // descriptors don't shift the next one.
      int nextLoopEndPosition = data.f() + applicationDescriptorLoopLength;

      String baseUrl = null;
      String initialPath = null;
      while (data.f() < nextLoopEndPosition) {
        int descriptorType = data.i(8);
        int descriptorLength = data.i(8);
        int nextDescriptorEndPosition = data.f() + descriptorLength;

        // 0x02 is the transport protocol descriptor, and 0x15 is the simple application location
        // descriptor.
        if (descriptorType == 0x02) {
          int protocolId = data.i(16);
          data.s(8);
          if (protocolId == 3) { // Protocol_id for HTTP
            while (data.f() < nextDescriptorEndPosition) {
              int urlLength = data.i(8);
              Charset charset = df.d_2.a;
              byte[] urlBytes = new byte[urlLength];
              data.k(urlBytes, 0, urlLength);
              // When several URLs appear, only the last one is kept.
              baseUrl = new String(urlBytes, charset);
              int extLength = data.i(8);
              for (int extBaseIndex = 0; extBaseIndex < extLength; extBaseIndex++) {
                data.t(data.i(8));
              }
            }
          }
        } else if (descriptorType == 0x15) {
          Charset charset = df.d_2.a;
          byte[] pathBytes = new byte[descriptorLength];
          data.k(pathBytes, 0, descriptorLength);
          initialPath = new String(pathBytes, charset);
        }
        data.p(8 * nextDescriptorEndPosition);
      }
      data.p(8 * nextLoopEndPosition);

      // An application lacking either part is dropped, and an empty path gives the base URL alone.
      if (baseUrl != null && initialPath != null) {
        appInfoTables.add(new AppInfoTable(applicationId, initialPath.length() != 0 ? baseUrl.concat(initialPath) : new String(baseUrl)));
      }
    }

    // Returns null when no application qualified.
    return appInfoTables.isEmpty() ? null : new Metadata(appInfoTables);
  }
}
