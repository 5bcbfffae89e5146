/*
 * Builds an expression tree with two stacks: operators holds boxed integer token codes and
 * operands holds Operator nodes. Codes enter through pushOperator, pushNormalized or reduce, the
 * last two first remapping two codes. reduceTop pops one code and wraps one or two popped operands
 * in a new Operator, which goes back onto the operand stack. reduceAll repeats this until no
 * operators remain.
 */
package com.alvino.sqlparse;

import java.util.Stack;

public class ExpressionParser
{
    Stack operators = new Stack();
    Stack operands = new Stack();
    
    private static boolean flag;
	
	    public static void setFlag(boolean value){
	    	flag = value;
	    }
  
   
    int precedenceDiff(int op)
    {
        // Returns -1 on an empty stack, otherwise the top's precedence minus op's; a top at 5 and
        // op at 3 gives 2.
        return operators.isEmpty() ? -1 : Operator.precedence(((Integer)operators.peek()).intValue()) - Operator.precedence(op);
    }
    
    int topPrecedence()
    {
        return operators.isEmpty() ? 0 : Operator.precedence(((Integer)operators.peek()).intValue());
    }
    void pushOperand(Operator operand)
    {
        operands.push(operand);
    }

    void reduce(Stack operationsStack)
    {
        if(operationsStack == null)
            return;
        
        while(!operationsStack.isEmpty()) 
        {
            int op = ((SqlNode)operationsStack.pop()).getType();
            op = normalizeToken(op);
            
            if(operatorsEmpty())
                pushOperator(op);
            else
            {
	            // The top's precedence is read before op is pushed, so when it is lower, the
	            // operator just pushed is the one reduceTop takes.
	            int topPrec = topPrecedence();
	            int curPrec = Operator.precedence(op);
	            pushOperator(op);
	            if(topPrec < curPrec)
	                reduceTop();
            }
            
        }
    }    
  
    void pushNormalized(int op)
    {
        pushOperator(normalizeToken(op));
    }
  
   public static int normalizeToken(int op) 
    { 
        switch(op) 
        { 
        case SqlTokenTypes.TOKEN_135: 
            return SqlTokenTypes.TOKEN_267; 
        case SqlTokenTypes.TOKEN_136:
            return SqlTokenTypes.TOKEN_268;
        default: 
            return op; 
        } 
    } 
    
    
    void pushOperator(int op)
    {
        operators.push(new Integer(op));
    }
    
    boolean operatorsEmpty()
    {
        return operators.isEmpty();
    }   
    
    // Pops the top operator and builds a node from one (unary) or two operands.
    void reduceTop()
    {
        int top = ((Integer)operators.pop()).intValue();
        String token = Operator.tokenText(top);
        boolean unary = Operator.isUnary(top);
        int need = unary ? 1 : 2;
        Operator node = new Operator(token);
        // With fewer operands on the stack than needed, the node gets only those present; the most
        // recently pushed operand becomes the first child.
        for(int i = 0; i < need; i++)
            if(operands.size() > 0)
            {
                Operator operand = (Operator)operands.pop();
                operand.setParent(node);
                node.addChild(operand);
            }
        
        operands.push(node);
    }

    void reduceAll()
    {
        while(!operators.isEmpty())
            reduceTop();
    }
    
    boolean operandsEmpty()
    {
        return operands.isEmpty();
    }
    
    /**
     * Stack.pop throws EmptyStackException on an empty stack, so check operandsEmpty first.
     */
    Operator popOperand()
    {
        return (Operator)operands.pop();
    }    
}
