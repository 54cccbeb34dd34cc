/*
 * Loads a text configuration resource. readConfigFile reads the whole file, expands it with
 * decodeLzss, skips a two-byte header and reads one modified-UTF-8 string. loadConfig splits that
 * string at each '^' into the static sections array, which is null if reading failed.
 */
package javax.microedition.resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class ConfigLoader
{
  private static String[] sections;
  
  private static int decodeLzss(ByteArrayInputStream input, ByteArrayOutputStream output)
  {
    int copied = 0;
    // Every index is masked with 0xFFF, so only the first 4096 entries of this zero-filled buffer
    // are used.
    byte[] window = new byte[4113];
    int written = 0;
    int pos = 4078;
    int flags = 0;
    int matchPos = 0;
    int state = 0;
    int matchLength = 0;
    for (;;)
    {
      // 复制之前已解出的一段数据
      if (state == 2 && copied <= matchLength)
      {
        // Copies run for copied = 0 through matchLength, which is matchLength + 1 bytes. Each
        // copied byte is written back into the window, so overlapping matches repeat data.
        byte value = window[matchPos + copied & 0xFFF];
        window[pos] = value;
        output.write(value);
        pos = pos + 1 & 0xFFF;
        copied++;
        written++;
        continue;
      }
      flags >>>= 1;
      // The 0xFF00 marker keeps bit 8 set for seven more shifts, so each flag byte governs eight
      // items, lowest bit first.
      if ((flags & 0x100) == 0)
      {
        int read = input.read();
        if (read == -1) {
          break;
        }
        flags = read | 0xFF00;
      }
      // Flag bit 1 means a literal byte; 0 means a two-byte back-reference.
      if ((flags & 1) == 1)
      {
        int read = input.read();
        if (read != -1)
        {
          window[pos] = (byte)read;
          pos = pos + 1 & 0xFFF;
          output.write((byte)read);
          written++;
          state = 1;
          continue;
        }
      }
      else
      {
        int low = input.read();
        if (low != -1)
        {
          int high = input.read();
          if (high != -1)
          {
            // The offset takes the second byte's high nibble as bits 8-11 and the first byte as
            // bits 0-7. Example: bytes 0x34 then 0x12 give offset 0x134 and matchLength 4, so 5
            // bytes are copied.
            matchPos = (high & 0xF0) << 4 | low;
            matchLength = (high & 0xF) + 2;
            copied = 0;
            state = 2;
            continue;
          }
        }
      }
      // End of input inside an item stops decoding, keeping whatever was written so far.
      break;
    }
    return written == 0 ? -1 : written;
  }
  
  private static String readConfigFile(String path)
  {
    String result = null;
    try
    {
      InputStream input = ResourceLoader.open(path);
      int length = 0;
      // The resource is read once to count its bytes, then reopened to fill an array of that size.
      while (input.read() != -1) {
        length++;
      }
      input.close();
      byte[] data = new byte[length];
      input = ResourceLoader.open(path);
      new DataInputStream(input).readFully(data);
      input.close();
      ByteArrayInputStream compressedInput = new ByteArrayInputStream(data);
      ByteArrayOutputStream decodedOutput = new ByteArrayOutputStream();
      decodeLzss(compressedInput, decodedOutput);
      data = decodedOutput.toByteArray();
      compressedInput.close();
      decodedOutput.close();
      ByteArrayInputStream decodedInput = new ByteArrayInputStream(data);
      DataInputStream dataInput = new DataInputStream(decodedInput);
      // 跳过两个字节的文件头
      dataInput.readByte();
      dataInput.readByte();
      result = dataInput.readUTF();
      dataInput.close();
      decodedInput.close();
      return result;
    }
    catch (Exception e)
    {
      // Any failure lands here and the method returns null.
      System.out.println("---无法读取示例工作室配置文件");
    }
    return result;
  }
  
  public static String getSectionFour() {
	// Needs loadConfig to have produced at least five sections.
	return sections[4];
}
  
  public static void loadConfig()
  {
    String str = readConfigFile("/sy.sy");
    System.out.println("----------**示例工作室**配置文件信息-----------------");
    System.out.println("" + str);
    System.out.println("----------------------------------------------------------------");
    if (str != null)
    {
      // 以'^'结尾的各段
      int index = 0;
      int start = 0;
      Vector parts = new Vector();
      while (index < str.length())
      {
        if (str.charAt(index) == '^')
        {
          // Each section leaves out its '^', because after the first one start moves one past the
          // previous '^'. Example: "ab^cd^ef" gives "ab" and "cd"; text after the last '^' is
          // dropped.
          if (parts.size() != 0) {
            start++;
          } else {
            start = 0;
          }
          parts.addElement(new String(str.substring(start, index)));
          start = index;
        }
        index++;
      }
      String[] result = new String[parts.size()];
      index = 0;
      while (index < parts.size())
      {
        result[index] = ((String)parts.elementAt(index));
        index++;
      }
      sections = result;
    }
    else
    {
      sections = null;
    }
  }
}
