/*
 * Builds placeholder text for SQLite selections; for {"a", "b"} whereClause gives "a=? AND b=?",
 * and an empty array gives "".
 */
package cn.jpush.im.android.message;

public final class SqlHelper
{

  /** "c1=? AND c2=? ..." for the given columns */
  public static String whereClause(String[] columns)
  {
    StringBuilder where = new StringBuilder();
    for (String column : columns)
    {
      if (where.length() > 0)
      {
        where.append(" AND ");
      }
      where.append(column).append("=?");
    }
    return where.toString();
  }
}
