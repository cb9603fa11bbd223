/*
 * Query fixer that renames clashing aliases in a parsed statement's select list. Each column
 * reference, unary or ternary expression whose alias matches another column's alias, ignoring case
 * and within the same table, gets the number of matches appended. Only ParseContext statements are
 * changed, and failures are collected in the shared errors list instead of thrown.
 */
package IxviNo;

import java.util.List;

final class UniqueAliasFixer extends QueryFixer {

  public UniqueAliasFixer(FixerSettings config, List<Exception> errors) {
    super(FixType.FixUniqueAlias, config, errors);
  }

  @Override
  public void keep(ParsedQuery query, DriverContext driver) {
    // A query that is not a SqlStatement fails the cast, and that ClassCastException lands in
    // errors like any other failure.
    try {
      fixStatement((SqlStatement)query);
    } catch (Exception ex) {
      errors.add(ex);
    }
  }

  @Override
  protected boolean appliesTo(ParsedQuery query) {
    return isSupported(query);
  }

  private static SqlStatement fixStatement(SqlStatement query) throws Exception {
    if(query instanceof ParseContext){
      ParseContext pctx = (ParseContext) query;
      ColumnList columnList = pctx.getColumns();
      pctx.getFromList();
      pctx.getWhereElement();
      pctx.getGroupByColumns();
      pctx.getHavingColumns();
      pctx.getOrderByColumns();
      pctx.getOutputColumns();
      pctx.getCTE();
      pctx.getPivot();
      pctx.getPartition();
      // The list is changed in place and then set back on the context.
      uniquifyAliases(columnList, pctx.getSelectQuery());
      pctx.setColumns(columnList);
      return pctx;
    }
    return query;
  }

  private static void uniquifyAliases(ColumnList<Column> columnList, SelectQuery selectQuery) throws Exception {
    if (columnList == null) {
      return;
    }

    // Walks from the last column down, so later duplicates are renamed and the first occurrence
    // keeps its alias. Example: [id, id] gives [id, id1]: index 1 counts one match and becomes
    // id1, its recheck finds none, and index 0 no longer matches. Likewise, [id, id, id] gives
    // [id, id1, id2].
    for(int index = columnList.size()-1; index >= 0; index--){
      Column column = columnList.get(index);
      if((column instanceof ColumnRef && !(column instanceof TableColumn)) || column instanceof UnaryExpression
              || column instanceof TernaryExpression){
        String alias = column.getAlias();
        int duplicates = 0;
        if(alias != null){
          for(int i=0; i<columnList.size();i++){
            Column otherColumn = columnList.get(i);
            if(i != index){
              String otherAlias = otherColumn.getAlias();
              if(otherAlias != null){
                boolean dupe = false;
                if(alias.equalsIgnoreCase(otherAlias)){
                  // Aliases clash when both columns name the same table, when only one has a table
                  // and its name equals the select query's name, or when neither has a table.
                  if(!(otherColumn.getTable() != null && column.getTable() != null)){
                    if(otherColumn.getTable() != null){
                      if(otherColumn.getTable().getName().equalsIgnoreCase(selectQuery.getName())){
                        dupe = true;
                      }
                    } else if(column.getTable() != null){
                      if(column.getTable().getName().equalsIgnoreCase(selectQuery.getName())){
                        dupe = true;
                      }
                    } else {
                      dupe = true;
                    }
                  } else if(otherColumn.getTable().getName().equalsIgnoreCase(column.getTable().getName())) {
                    dupe = true;
                  }

                }
                duplicates += dupe ? 1 : 0;
              }
            }
          }
        }

        if(duplicates > 0){
          // The suffix is the match count, not a position, so a renamed alias can collide again
          // and is caught by the recheck.
          String newAlias = alias + duplicates;
          if(column instanceof ColumnRef){
            column = new ColumnRef(column.getTable(), column.getName(), newAlias,column.getDataType());
          } else if(column instanceof FunctionExpression){
            column = new FunctionExpression(column.getName(), newAlias, ((FunctionExpression) column).getOperator(), true, ((FunctionExpression) column).getOperand(), ((FunctionExpression) column).getArguments());
          } else if(column instanceof UnaryExpression){
            column = new UnaryExpression(column.getName(), newAlias,((UnaryExpression) column).getArguments(), ((UnaryExpression) column).getModifiers());
          } else if(column instanceof TernaryExpression){
            column = new TernaryExpression(column.getName(), newAlias, ((TernaryExpression) column).getFirst(), ((TernaryExpression) column).getSecond(), ((TernaryExpression) column).getThird());
          }
          columnList.set(index, column);
          // revisit this position so the new alias is checked again
          index++;
        }
      }
    }
  }

}
