/*
 * Holds one saved score: a data string of name, email and country each followed by "::", the
 * score, and a level string. toBytes writes all three as UTF strings, with the score as text, and
 * fromBytes reads them back in the same order. Parsing also splits the data and copies the parts
 * into static fields, so getName, getEmail and getCountry report the most recently parsed record
 * rather than a particular instance.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ScoreRecord
{
  private String data = "";

  private int score = 0;

  private String level = null;

  public String[] parts = new String[3];

  private static String remaining;

  private static String name;

  private static String email;

  private static String country;

  public ScoreRecord(String data, int score, String level)
  {
    this.data = data;
    this.score = score;
    this.level = level;
  }

  public ScoreRecord()
  {
  }

  public final int getScore()
  {
    return score;
  }

  public static String getName()
  {
    return name;
  }

  public static String getEmail()
  {
    return email;
  }

  public static String getCountry()
  {
    return country;
  }

  public final String getLevel()
  {
    return level;
  }

  public final byte[] toBytes()
    throws IOException
  {
    ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytesOut);
    out.writeUTF(data);
    out.writeUTF(Integer.toString(score));
    out.writeUTF(level);
    bytesOut.close();
    out.close();
    return bytesOut.toByteArray();
  }

  public static ScoreRecord fromBytes(byte[] bytes)
    throws IOException
  {
    ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytes);
    DataInputStream in = new DataInputStream(bytesIn);
    ScoreRecord record = new ScoreRecord();
    record.data = in.readUTF();
    record.score = Integer.parseInt(in.readUTF());
    record.level = in.readUTF();

    // data holds "name::email::country::"
    if ((record.data != null) && (record.data != ""))
    {
      remaining = record.data;

      int i = 0;
      // Splits at each "::" up to three times; "Ann::mail::UK::" gives Ann, mail and UK and leaves
      // remaining empty, while fewer separators leave later parts null.
      while ((i < record.parts.length) && (remaining.indexOf("::") != -1))
      {
        record.parts[i] = remaining.substring(0, remaining.indexOf("::"));
        remaining = remaining.substring(remaining.indexOf("::") + 2);
        i++;
      }

      // These statics are overwritten by every fromBytes call, including the calls ScoreComparator
      // makes while sorting.
      name = record.parts[0];
      email = record.parts[1];
      country = record.parts[2];
    }
    
    bytesIn.close();
    in.close();

    return record;
  }
}
