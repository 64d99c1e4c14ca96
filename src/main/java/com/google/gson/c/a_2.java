package com.google.gson.c;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a_2<T>
{
  final int aDL;
  final Type brb;
  final Class<? super T> bsp;
  
  protected a_2()
  {
    // Only works when called through a subclass that supplies a type argument, e.g. new
    // a_2<List<String>>() {}; otherwise t throws.
    this.brb = t(getClass());
    this.bsp = ((Class<? super T>)$Gson$Types.getRawType(this.brb));
    // Hash is computed once from the final brb, which equals also compares, so the two stay
    // consistent.
    this.aDL = this.brb.hashCode();
  }
  
  a_2(Type type)
  {
    this.brb = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
    this.bsp = ((Class<? super T>)$Gson$Types.getRawType(this.brb));
    this.aDL = this.brb.hashCode();
  }
  
  // Reads the type argument that a subclass passes to this class.
  static Type t(Class<?> clazz)
  {
    Type genericSuperclass = clazz.getGenericSuperclass();
    // A subclass without a type argument has a plain Class as its superclass, so fail here instead
    // of with a ClassCastException below.
    if ((genericSuperclass instanceof Class)) {
      throw new RuntimeException("Missing type parameter.");
    }
    // Only the first type argument is read.
    return $Gson$Types.canonicalize(((ParameterizedType)genericSuperclass).getActualTypeArguments()[0]);
  }
  
  public static a_2<?> k(Type type)
  {
    return new a_2(type);
  }
  
  public static <T> a_2<T> u(Class<T> clazz)
  {
    return new a_2(clazz);
  }
  
  public final boolean equals(Object other)
  {
    return ((other instanceof a_2)) && ($Gson$Types.equals(this.brb, ((a_2)other).brb));
  }
  
  public final Class<? super T> Ih()
  {
    return this.bsp;
  }
  
  public final Type Ii()
  {
    return this.brb;
  }
  
  public final int hashCode()
  {
    return this.aDL;
  }
  
  public final String toString()
  {
    return $Gson$Types.typeToString(this.brb);
  }
}
