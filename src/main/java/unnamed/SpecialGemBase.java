package unnamed;

//超级宝石基类
public class SpecialGemBase {
}
