package unnamed;

//超级宝石类
public final class SpecialGem extends SpecialGemBase{
}
