/*
 * Evaluates a boolean condition string against a Dsd by recursive descent. eval calls boolExpr,
 * which joins the results of boolTerm with and/or, and boolTerm compares factors read by
 * intFactor, stringFactor or inOpFactor. Every method reads from the one shared m_parse, so each
 * picks up where the previous one stopped. Any exception that reaches eval makes the whole
 * expression false.
 */
package com.symbol.emdkwizard.dsd;

public class DsdExpression 
{
	/**
	 * Codes returned by boolOp; 0 means no operator, which ends the loop in boolExpr.
	 */
	static final int BOOLOP_AND = 1;
	static final int BOOLOP_OR = 2;
	/**
	 * Codes returned by relop; 0 is kept for "no operator", which ends the comparison chain in
	 * boolTerm.
	 */
	static final int RELOP_EQ = 1;
	static final int RELOP_NE = 2;
	static final int RELOP_LE = 3;
	static final int RELOP_GE = 4;
	static final int RELOP_LT = 5;
	static final int RELOP_GT = 6;
	static final int RELOP_IN = 7;
	static final int RELOP_NI = 8;
	private String m_expr;
	private DsdParse m_parse;
	private Dsd m_dsd;

	public DsdExpression(String expr, Dsd dsd)
	{
		m_expr = expr;
		// The parser is built once over the expression text, and eval calls reset on it before
		// each evaluation.
		m_parse = new DsdParse(m_expr, dsd);
		m_dsd = dsd;
	}


	// int-factor := '(' bool-expr ')' | '[' integer ']' | "'" integer "'" | integer
	public int intFactor() throws Exception
	{
		// Marks the start of the factor, which some failing branches restore. boolTerm reparses a
		// failed term from its start as a string comparison.
		m_parse.save();
		
		// ( ... )
		if (m_parse.parseLiteral("("))
		{
			// A parenthesised sub-expression is evaluated recursively and returned as 1 or 0, so
			// it can take part in an integer comparison such as "(...) == 1".
			boolean e = boolExpr();
			if (m_parse.parseLiteral(")"))
				return e ? 1 : 0;
			else
			{
				// Moves back to the saved start of the factor before reporting the missing ")".
				m_parse.restore();
				throw new DsdExpressionException(DsdExpressionException.ERR_CLOSE_PAREN_NOT_FOUND);
			}
		}

		// [ ... ]
		if (m_parse.parseLiteral("["))
		{
			try
			{
				// Any failure reading the bracketed value restores the saved position and is
				// rethrown, so boolTerm can retry the term as strings.
				int p = m_parse.parseParmInt();
				if (m_parse.parseLiteral("]"))
					return p;
			}
			catch (Exception e)
			{
				m_parse.restore();
				throw e;
			}
			
			// Reached when a value was read but no "]" follows it.
			m_parse.restore();
			throw new DsdExpressionException(DsdExpressionException.ERR_CLOSE_BRACKET_NOT_FOUND);
		}

		// ' ... '
		if (m_parse.parseLiteral("'"))
		{
			int p = m_parse.parseInteger();
			if (m_parse.parseLiteral("'"))
				return p;
			else
			{
				m_parse.restore();
				throw new DsdExpressionException(DsdExpressionException.ERR_CLOSE_QUOTE_NOT_FOUND);
			}
		}
		
		// Plain Integer
		return m_parse.parseInteger();
	}


	// string-factor := '[' string ']' | "'" string "'"
	public String stringFactor() throws Exception
	{
		m_parse.save();
		
		// [ ... ]
		if (m_parse.parseLiteral("["))
		{
			String p = m_parse.parseParmStr();
			if (m_parse.parseLiteral("]"))
				return p;
			else
			{
				m_parse.restore();
				throw new DsdExpressionException(DsdExpressionException.ERR_CLOSE_BRACKET_NOT_FOUND);
			}
		}
		// ' ... '
		else if (m_parse.parseLiteral("'"))
		{
			// Quoted text runs up to the next quote, so it cannot contain a quote character.
			String p = m_parse.parseUpTo("'");
			if (m_parse.parseLiteral("'"))
				return p;
			else
			{
				m_parse.restore();
				throw new DsdExpressionException(DsdExpressionException.ERR_CLOSE_QUOTE_NOT_FOUND);
			}
		}
		// Bare words are not string factors; only bracketed or quoted text is accepted.
		throw new DsdExpressionException(DsdExpressionException.ERR_FACTOR_NOT_FOUND);
	}


	// rel-op := '==' | '!=' | '<=' | '&lt=' | '=<' | '=&lt' | '>=' | '&gt=' | '=>' | '=&gt' | '<' | '&lt' | '>' | '&gt' | 'in' | '!in' | 'not in'
	private int relop() throws Exception
	{
		// Two-character forms are tried before their one-character prefixes. For example "<=" must
		// be matched before "<", or it would parse as "<" and leave "=" behind as the next
		// operand.
		if (m_parse.parseLiteral("==")) return RELOP_EQ;
		if (m_parse.parseLiteral("!=")) return RELOP_NE;
		if (m_parse.parseLiteral("<=")) return RELOP_LE;
		if (m_parse.parseLiteral("&lt=")) return RELOP_LE;
		if (m_parse.parseLiteral("=<")) return RELOP_LE;
		if (m_parse.parseLiteral("=&lt")) return RELOP_LE;
		if (m_parse.parseLiteral(">=")) return RELOP_GE;
		if (m_parse.parseLiteral("&gt=")) return RELOP_GE;
		if (m_parse.parseLiteral("=>")) return RELOP_GE;
		if (m_parse.parseLiteral("=&gt")) return RELOP_GE;
		if (m_parse.parseLiteral("<")) return RELOP_LT;
		if (m_parse.parseLiteral("&lt")) return RELOP_LT;
		if (m_parse.parseLiteral(">")) return RELOP_GT;
		if (m_parse.parseLiteral("&gt")) return RELOP_GT;
		if (m_parse.parseLiteral("in")) return RELOP_IN;
		if (m_parse.parseLiteral("!in")) return RELOP_NI;
		if (m_parse.parseLiteral("not in")) return RELOP_NI;
		return 0;
	}

	
	/**
	 * Reads the "(list)" after in or !in: the text up to ")" goes to DsdInfactor. An invalid list,
	 * or a missing ")" or "(", throws, which makes boolTerm retry the term as strings.
	 */
	private DsdInfactor inOpFactor() throws Exception
	{
		if (m_parse.parseLiteral("("))
		{
			String in = m_parse.parseUpTo(")");
			DsdInfactor inf = new DsdInfactor(in, m_dsd);
			if (!inf.isValid())
				throw new DsdExpressionException(DsdExpressionException.ERR_INFACTOR_NOT_FOUND);
			
			if (m_parse.parseLiteral(")"))
				return inf;
			
			throw new DsdExpressionException(DsdExpressionException.ERR_CLOSE_PAREN_NOT_FOUND);
		}
		
		throw new DsdExpressionException(DsdExpressionException.ERR_INFACTOR_NOT_FOUND);
	}
	

	// bool-term := int-factor rel-op int-factor | string-factor rel-op string-factor
	private boolean boolTerm() throws Exception
	{
		// The start of the term, where the string retry below begins again.
		String term = m_parse.remainder();
		try
		{
			int op;
			// Comparisons chain left to right, each replacing left with 1 or 0. For "1 < 2 == 1",
			// 1<2 gives 1, then 1==1 gives 1, so the term is true.
			int left = intFactor();
			while ((op = relop()) != 0)
				try
				{
					switch (op)
					{
						case RELOP_EQ: left = left == intFactor() ? 1 : 0; break;
						case RELOP_NE: left = left != intFactor() ? 1 : 0; break;
						case RELOP_LE: left = left <= intFactor() ? 1 : 0; break;
						case RELOP_GE: left = left >= intFactor() ? 1 : 0; break;
						case RELOP_LT: left = left < intFactor() ? 1 : 0; break;
						case RELOP_GT: left = left > intFactor() ? 1 : 0; break;
						case RELOP_IN: 
							{
								DsdInfactor inf = inOpFactor();
								// left is the value looked up in the list, so "5 in (1:3,5)" is
								// true through the single item 5.
								left = inf.test(left) ? 1 : 0; 
							}
							break;
						case RELOP_NI: 
							{
								DsdInfactor inf = inOpFactor();
								left = inf.test(left) ? 0 : 1; 
							}
							break;
					}
				}
				catch (Exception e)
				{
					// If the right operand fails, the whole term is retried as a string comparison.
					e.printStackTrace();
					throw e;
				}
			// Any nonzero value is true, so a lone factor with no operator works: "7" is true, "0"
			// is false.
			if (left != 0)
				return true;
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Rewinds to the start of the term by replacing the parser's working buffer with the
			// remainder saved before the integer attempt.
			m_parse.m_work = new StringBuilder(term);
			try
			{
				String leftText = stringFactor();
				int op = relop();
				// The string form takes exactly one operator, and only == and != are allowed,
				// compared ignoring case. "'On' == 'on'" is true. A missing or other operator
				// throws.
				String rightText = stringFactor();
				switch (op)
				{
					case RELOP_EQ: return leftText.equalsIgnoreCase(rightText);
					case RELOP_NE: return !leftText.equalsIgnoreCase(rightText);
					default: throw new DsdExpressionException(DsdExpressionException.ERR_UNSUPPORTED_OPERATOR);
				}
			}
			catch (Exception ex)
			{
				// A failed string retry is swallowed, and the method falls through to
				// ERR_TERM_NOT_FOUND.
				ex.printStackTrace();
			}
		}
		throw new DsdExpressionException(DsdExpressionException.ERR_TERM_NOT_FOUND);
	}


	// bool-op := '&amp&amp' | 'and' | '||' | 'or'
	private int boolOp() throws Exception
	{
		if (m_parse.parseLiteral("and")) return BOOLOP_AND;
		if (m_parse.parseLiteral("&amp&amp")) return BOOLOP_AND;
		if (m_parse.parseLiteral("or")) return BOOLOP_OR;
		if (m_parse.parseLiteral("||")) return BOOLOP_OR;
		return 0;
	}

	
	// bool-expr := term bool-op bool-expr | term
	private boolean boolExpr() throws Exception
	{
		// and/or have no precedence and are applied strictly left to right. For "1 or 0 and 0":
		// first is true, the or leaves it true, then true and false gives false.
		boolean first = boolTerm();
		int op;
		while ((op = boolOp()) != 0)
		{
			// The right term is parsed before any short-circuit, so the parse position moves past
			// it, and the rest of the expression is still applied to the result.
			boolean second = boolTerm();
			// bool-op optimizations
			if (op == BOOLOP_AND && !first) continue;
			if (op == BOOLOP_OR && first) continue;
			switch (op)
			{
				case BOOLOP_AND: first = first && second; break;
				case BOOLOP_OR: first = first || second; break;
			}
		}
		return first;
	}

	
	/**
	 * A malformed expression and a false one both return false; parse errors are not reported to
	 * the caller.
	 */
	public boolean eval()
	{
		m_parse.reset();
		try
		{
			return boolExpr();
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
